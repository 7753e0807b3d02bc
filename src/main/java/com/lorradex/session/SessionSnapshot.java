package com.lorradex.session;

import com.lorradex.meta.ClassMeta;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会话快照。
 *
 * <p>通过 {@link #writeTo(JSONObject)} 将活跃会话数量和会话列表写入 JSON。</p>
 */
@ClassMeta(
        values = {
                0,
                1,
                520,
                26
        }
)
public final class SessionSnapshot {
    /** 活跃会话数量。 */
    public final int count;
    /** 快照时间戳。 */
    public final long timestamp;

    /** 用于序列化的会话列表。 */
    public final List<AdSession> sessions;

    /**
     * 使用提供的值创建 SessionSnapshot 实例。
     *
     * @param count       活跃会话数量
     * @param timestamp   快照时间戳
     * @param sessions    用于序列化的会话列表
     */
    public SessionSnapshot(int count, long timestamp, List<AdSession> sessions) {
        // The count is stored as given and need not equal sessions.size(). AdSessionCache passes
        // the match count from before truncation.
        this.count = count;
        this.timestamp = timestamp;
        this.sessions = sessions;
    }

    /**
     * 将会话数量和会话列表写入给定 JSON 对象。
     *
     * @param root 目标 JSON 对象；为 null 时不做任何处理
     * @throws JSONException 字段写入失败
     */
    public void writeTo(JSONObject root) throws JSONException {
        // A null target is a no-op rather than an error.
        if (root == null) {
            return;
        }
        root.put("active_ad_session_count", count);
        root.put("active_ad_sessions", sessionsToJson());
    }

    // ── 内部方法 ──

    private JSONArray sessionsToJson() throws JSONException {
        JSONArray array = new JSONArray();

        // A null list serializes as an empty array, so both keys are always written.
        if (sessions == null) {
            return array;
        }

        int size = sessions.size();
        for (int i = 0; i < size; i++) {
            array.put(sessions.get(i).toJson());
        }

        return array;
    }
}
