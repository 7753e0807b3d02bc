package com.lorradex.session;

import com.lorradex.ad.AdInfo;
import com.lorradex.meta.ClassMeta;
import com.lorradex.sampling.MonitorRegistry;

import org.json.JSONException;
import org.json.JSONObject;

@ClassMeta(
        values = {
                0,
                1,
                520,
                19
        }
)
/**
 * 缓存的广告会话（Ad Session）数据。
 *
 * <p>保存关联的 {@link AdInfo}、会话创建时间以及最后一次刷新时间。</p>
 */
public final class AdSession {
    /** 最后一次刷新时间（纪元毫秒）；未刷新时为 0。 */
    public long lastImpressionTime;
    /** 会话创建时间（纪元毫秒）。 */
    public final long requestTime;
    // toJson reads all its fields from this object, so a null value here makes toJson throw
    // NullPointerException.
    public final AdInfo adSession;

    /**
     * 使用广告信息和创建时间创建 AdSession 实例。
     *
     * @param adSession   关联的广告信息
     * @param requestTime 会话创建时间（纪元毫秒）
     */
    public AdSession(AdInfo adSession, long requestTime) {
        this.adSession = adSession;
        this.requestTime = requestTime;
    }

    /**
     * 返回关联的广告信息。
     *
     * @return 关联的 AdInfo
     */
    public AdInfo getAdSession() {
        return adSession;
    }

    /**
     * 记录最后一次刷新时间。
     *
     * @param now 当前时间（纪元毫秒）
     */
    public void setLastImpressionTime(long now) {
        lastImpressionTime = now;
    }

    /**
     * 判断会话在给定时间点是否仍处于有效窗口内。
     * <p>早于创建时间时无效；从未刷新时有效；
     * 匹配当前会话时允许在最后刷新时间后再延后 5 秒。</p>
     *
     * @param now             当前时间（纪元毫秒）
     * @param matchesCreative 是否与当前会话相同
     * @return 如果会话处于有效窗口内返回 true
     */
    public boolean isWithinViewWindow(long now, boolean matchesCreative) {
        // A time before creation is never inside the window, even for the current session.
        if (now < requestTime) {
            return false;
        }

        // Until the first refresh, the window stays open from the creation time onward.
        if (lastImpressionTime <= 0L) {
            return true;
        }

        // Example: with the last refresh at 10000 and now at 14000, the current session is still
        // inside (limit 15000) and any other session is already outside.
        if (matchesCreative) {
            return now <= lastImpressionTime + 5000L;
        }

        return now <= lastImpressionTime;
    }

    /**
     * 判断会话是否已过期：已刷新过，且距最后刷新时间超过配置的超时时长。
     *
     * @param now 当前时间（纪元毫秒）
     * @return 如果应从缓存中移除返回 true
     */
    public boolean isExpired(long now) {
        // A session that was never refreshed (time 0) is never reported as expired here, however
        // old it is.
        if (lastImpressionTime > 0 && now - lastImpressionTime > MonitorRegistry.getInstance().getSessionTimeout()) {
            return true;
        }
        return false;
    }

    /**
     * 将此会话转换为 JSON 对象。
     *
     * @return 序列化的 JSONObject
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("ad_session", adSession.getAdSessionId());
        json.put("req_id", adSession.getRequestId());
        json.put("rit", adSession.getRit());
        json.put("creative_id", adSession.getCreativeId());
        json.put("ad_id", adSession.getAdId());
        json.put("ad_slot_type", adSession.getAdSlotType());
        return json;
    }
}
