/*
 * Process-wide static registry shared between a game and the code that polls it: one lifecycle
 * listener and one score source per request id. A live ScoreProvider answers getScore while it is
 * registered. When it is unregistered, its last score is copied into sScoreCache so later reads
 * still see it, and registering again for the same id drops that cached value.
 */
package com.lorradex.game;

import android.text.TextUtils;

import com.lorradex.meta.ClassMeta;

import java.util.concurrent.ConcurrentHashMap;

@ClassMeta({0, 1, 83, 18})
public final class GameListenerHub {

    public interface LifecycleListener {
        void onStart();

        void onStop();
    }

    /**
     * 积分提供者：返回 requestId 对应的积分。
     */
    public interface ScoreProvider {
        int currentScore();
    }


    // Holds one listener at a time; setListener replaces any earlier one.
    public static volatile LifecycleListener gameLifecycleListener;

    public static final ConcurrentHashMap<String, ScoreProvider> sScoreProviders = new ConcurrentHashMap<>();

    public static final ConcurrentHashMap<String, Integer> sScoreCache = new ConcurrentHashMap<>();

    public static void setListener(LifecycleListener listener) {
        gameLifecycleListener = listener;
    }

    // Clears only when the given listener is still the current one, so a stale owner cannot remove
    // a newer listener.
    public static void clearListener(LifecycleListener listener) {
        if (gameLifecycleListener == listener) {
            gameLifecycleListener = null;
        }
    }


    // 注册/释放积分提供者
    public static void registerScoreProvider(String requestId, ScoreProvider provider) {
        if (!TextUtils.isEmpty(requestId) && provider != null) {
            sScoreProviders.put(requestId, provider);
            // The cache entry is dropped so an old snapshot cannot outlive the new provider.
            sScoreCache.remove(requestId);
        }
    }

    public static void unregisterScoreProvider(String requestId, ScoreProvider provider) {
        if (TextUtils.isEmpty(requestId)) {
            return;
        }
        ScoreProvider cur = sScoreProviders.get(requestId);
        // Only the provider that is currently registered may unregister. Its score is saved before
        // removal, and remove(key, value) leaves the map alone if another provider replaced it in
        // the meantime.
        if (cur == provider) {
            if (provider != null) {
                sScoreCache.put(requestId, provider.currentScore());
            }
            sScoreProviders.remove(requestId, provider);
        }
    }

    // Empty ids and unknown ids both return 0, so a caller cannot tell a missing entry from a real
    // score of 0.
    public static int getScore(String requestId) {
        if (TextUtils.isEmpty(requestId)) {
            return 0;
        }
        ScoreProvider provider = sScoreProviders.get(requestId);
        if (provider != null) {
            return provider.currentScore();
        }
        Integer cached = sScoreCache.get(requestId);
        if (cached != null) {
            return cached.intValue();
        }
        return 0;
    }

    public static void notifyStart() {
        // Read once into a local so a concurrent clearListener cannot null the field between the
        // check and the call.
        LifecycleListener l = gameLifecycleListener;
        if (l != null) {
            l.onStart();
        }
    }

    public static void notifyStop() {
        LifecycleListener l = gameLifecycleListener;
        if (l != null) {
            l.onStop();
        }
    }
}
