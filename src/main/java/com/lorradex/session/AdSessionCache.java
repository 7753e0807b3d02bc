/*
 * Keeps one process-wide map of ad sessions, ordered by insertion and keyed by session id, and
 * turns it into SessionSnapshot objects. addSession and refreshSession validate on the calling
 * thread and then hand the map update to TaskExecutor. putSession, touchSession and snapshot are
 * synchronized on the instance, so their map access is serialized. Each of them also prunes
 * sessions that were touched once and then stayed idle past the configured timeout, which is the
 * only place where expired entries are removed.
 */
package com.lorradex.session;

import android.text.TextUtils;

import com.lorradex.ad.AdInfo;
import com.lorradex.ads2.AdFeatures;
import com.lorradex.meta.ClassMeta;
import com.lorradex.sampling.MonitorRegistry;
import com.lorradex.executor.TaskExecutor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 广告会话缓存管理器。
 * 这是一个单例类，负责管理广告会话的缓存、过期清理和快照生成。
 */
@ClassMeta(
        values = {
                0,
                1,
                520,
                8
        }
)
public final class AdSessionCache {

    /** 单例实例。 */
    public static final AdSessionCache INSTANCE = new AdSessionCache();

    /** 存储广告会话的 LinkedHashMap，保持插入顺序。 */
    public final LinkedHashMap<String, AdSession> sessionsByKey = new LinkedHashMap<>();

    /**
     * 私有构造函数，防止外部实例化。
     */
    private AdSessionCache() {
    }

    /**
     * 获取缓存的单例实例。
     *
     * @return 缓存实例
     */
    public static AdSessionCache getInstance() {
        return INSTANCE;
    }

    /**
     * 添加广告会话到缓存。
     * 该操作在后台任务中执行。
     *
     * @param adInfo 广告信息
     */
    public void addSession(AdInfo adInfo) {

        //入参判断：广告信息为空、会话标识为空或功能未开启时直接返回
        if ((adInfo == null || TextUtils.isEmpty(adInfo.getAdSessionId())) || !AdFeatures.isAdSessionEnabled()) {
            return;
        }

        // Only the map write is handed off. The id and feature checks above run on the caller's
        // thread, so a rejected session is never queued.
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                //缓存会话
                putSession(adInfo);
            }
        });
    }

    /**
     * 刷新会话的最后刷新时间。
     * 该操作在后台任务中执行。
     *
     * @param requestId 广告会话标识
     */
    public void refreshSession(final String requestId) {
        //入参判断：标识为空或功能未开启时直接返回
        if (TextUtils.isEmpty(requestId) || !AdFeatures.isAdSessionEnabled()) {
            return;
        }

        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                //触碰会话
                touchSession(requestId);
            }
        });
    }

    /**
     * 将广告信息及当前时间构建的会话存入缓存。
     *
     * @param adInfo 广告信息
     */
    private synchronized void putSession(final AdInfo adInfo) {
        // This one timestamp drives pruning and becomes the new session's requestTime. The new
        // session starts with lastImpressionTime 0, so isExpired keeps it until it has been
        // touched.
        long currentTime = System.currentTimeMillis();
        //清理过期的会话
        pruneExpired(currentTime);
        //先移除旧会话，使新会话排在插入顺序末尾
        sessionsByKey.remove(adInfo.getAdSessionId());
        //添加新会话
        sessionsByKey.put(adInfo.getAdSessionId(), new AdSession(adInfo, currentTime));
    }

    /**
     * 刷新该 key 对应会话的最后刷新时间，并清理过期会话。
     *
     * @param requestId 广告会话标识
     */
    private synchronized void touchSession(final String requestId) {
        // An unknown id updates nothing, but pruning below still runs.
        AdSession session = sessionsByKey.get(requestId);
        if (session != null) {
            session.setLastImpressionTime(System.currentTimeMillis());
        }
        pruneExpired(System.currentTimeMillis());
    }

    /**
     * 生成当前广告会话快照。
     *
     * @param currentAdInfo    当前广告信息
     * @param timestamp        时间戳（不大于 0 则取当前毫秒）
     * @return 会话快照
     */
    public synchronized SessionSnapshot snapshot(AdInfo currentAdInfo, long timestamp) {
        //入参判断：如果时间戳 <= 0，使用当前时间
        long snapshotTimestamp = timestamp > 0 ? timestamp : System.currentTimeMillis();
        // Pruning uses the real clock while matching uses snapshotTimestamp, so passing an older
        // timestamp cannot keep expired sessions in the map.
        pruneExpired(System.currentTimeMillis());

        //构建匹配会话列表
        List<AdSession> matched = findMatching(
                snapshotTimestamp,
                currentAdInfo == null ? "" : currentAdInfo.getAdSessionId()
        );

        // The count is taken before truncation, so it can exceed the list. With 5 matches and a
        // maximum of 3, the snapshot reports 5 but carries only 3 sessions.
        return new SessionSnapshot(matched.size(), snapshotTimestamp, limitToMax(matched));
    }

    /**
     * 按 LinkedHashMap 的遍历顺序找出符合条件的会话。
     *
     * @param currentTimestamp 当前时间戳
     * @param currentRequestId 当前广告会话标识
     * @return 符合条件的会话列表
     */
    private List<AdSession> findMatching(long currentTimestamp, String currentRequestId) {
        List<AdSession> matches = new ArrayList<AdSession>();

        for (Map.Entry<String, AdSession> entry : sessionsByKey.entrySet()) {
            // Only a non-empty, equal id gets the 5000 ms grace, and a null currentAdInfo reaches
            // here as an empty id. Example: for a session last touched at 10000 and a snapshot at
            // 14000, the session is kept if it is the current one and dropped otherwise.
            AdSession session = entry.getValue();
            //是否为当前会话
            boolean isSameRequest = !TextUtils.isEmpty(currentRequestId)
                    && currentRequestId.equals(session.getAdSession().getAdSessionId());
            //时间窗口判断
            if (session.isWithinViewWindow(currentTimestamp, isSameRequest)) {
                matches.add(session);
            }
        }
        return matches;
    }

    /**
     * 将会话列表截断到配置的最大数量。
     *
     * @param matches 原始会话列表
     * @return 限制后的会话列表
     */
    private List<AdSession> limitToMax(List<AdSession> matches) {
        List<AdSession> limited = new ArrayList<AdSession>();
        // The maximum is reread on every pass, so a value of 0 or less yields an empty list. The
        // earliest-inserted matches are kept first.
        for (int i = 0; i < matches.size() && limited.size() < MonitorRegistry.getInstance().getMaxActiveSessions(); i++) {
            limited.add(matches.get(i));
        }
        return limited;
    }

    /**
     * 清理过期的广告会话。
     *
     * @param currentTimestamp 当前时间戳
     */
    private void pruneExpired(long currentTimestamp) {
        // Removing through the iterator allows deletion during the loop, which a for-each that
        // removes through the map would not allow. All callers hold the instance lock.
        Iterator<Map.Entry<String, AdSession>> it = sessionsByKey.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, AdSession> entry = it.next();
            AdSession session = entry.getValue();
            if (session.isExpired(currentTimestamp)) {
                it.remove();
            }
        }
    }
}
