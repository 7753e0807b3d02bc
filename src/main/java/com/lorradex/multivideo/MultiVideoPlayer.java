/*
 * Stitches a list of at least two video profiles into one continuous timeline that is played
 * through a single inner player, which gets a new source at each segment boundary. A per-segment
 * duration array, seeded from each profile's overrides ratio, is summed to map a timeline position
 * to a segment index and offset and back. Callbacks from the inner player arrive on innerListener,
 * and most are posted through ThreadUtils before they update the shared state, flags, currentIndex
 * and position and are re-sent to registered listeners with this wrapper as the player. The stop,
 * ended, error and release states make most handlers return early. Reaching the end of the
 * timeline either restarts from segment zero or reports completion.
 */
package com.lorradex.multivideo;

import android.graphics.SurfaceTexture;
import android.view.SurfaceHolder;

import com.lorradex.meta.ClassMeta;
import com.lorradex.util.ThreadUtils;
import com.lorradex.player.Player;
import com.lorradex.player.PlayerSettings;
import com.lorradex.player.Profile;
import com.lorradex.player.Reporter;
import com.lorradex.player.Settings;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONObject;

/**
 * 按顺序依次播放多个视频的播放器。
 */
@ClassMeta(value = {0, 1, 300, 19})
public class MultiVideoPlayer implements Player {
    // 播放状态
    private static final int STATUS_IDLE = 0;
    private static final int STATUS_PLAYING = 1;
    // Set by playIndex while the inner player loads a segment; start and pause calls in this
    // window only clear or set FLAG_PAUSE.
    private static final int STATUS_PREPARING = 2;
    // STOP, ENDED, ERROR and RELEASE are the states isTerminal reports, and they block playIndex
    // and most callback handlers.
    private static final int STATUS_STOP = 3;
    private static final int STATUS_ENDED = 4;
    private static final int STATUS_ERROR = 5;
    private static final int STATUS_RELEASE = 6;

    // 标志位
    private static final int FLAG_READY = 1;
    // READY, RELEASE and START each gate a one-shot listener notification and survive a loop
    // restart, while IGNORE_BUFFER and PAUSE are dropped by it.
    private static final int FLAG_RELEASE = 2;
    private static final int FLAG_START = 4;
    // Set when a rotation-aware size change arrives during a segment switch; the next buffering
    // update is then swallowed and the flag cleared.
    private static final int FLAG_IGNORE_BUFFER = 8;
    // Deferred pause: recorded by pause() during a segment switch and applied in notifyStarted
    // once the new segment reports.
    private static final int FLAG_PAUSE = 0x10;

    // A PlayerSettings with this mode ends the whole playback with an error instead of skipping to
    // the next segment.
    private static final int MODE_PLAYER_ERROR = 100;

    public final Player innerPlayer;

    // Looked up by profile each time a segment is loaded; a missing key passes null to
    // setRenderer.
    public final Map<Profile, Reporter> qualityMap;

    public final List<Profile> videos;

    // A copy-on-write set ignores duplicate listeners and lets a listener add or remove listeners
    // while a notification loop runs.
    public final Set<PlayerListener> listeners = new CopyOnWriteArraySet<>();

    // Sum of the durations at construction; it stays fixed when entries of durations change later,
    // and positions are clamped against it.
    public final long totalDuration;

    // Milliseconds per segment; restored from the profiles by resetDurations, raised by
    // seekAndUpdateDuration and truncated by handleError.
    public final long[] durations;

    // Timeline position in milliseconds, kept within 0 and totalDuration wherever it is assigned.
    public long position;

    // Offset inside the segment, tracked only for the last segment and zero while any earlier one
    // is current.
    public long segmentPosition;

    public int state = STATUS_IDLE;

    public int flags;

    public int currentIndex;

    // Holds the value passed to setVolumeMuted and is what hasAudio returns.
    public boolean looping;

    // Set by setLooping and setPlayWhenReady; passed to the inner player for each segment, and
    // when true at the end of the timeline it causes a restart instead of onCompleted.
    public boolean playWhenReady;

    /**
     * 构造函数。
     *
     * @param innerPlayer 内部播放器。
     * @param qualityMap  视频与其配置的映射。
     * @param videos      要播放的一组视频。
     */
    public MultiVideoPlayer(Player innerPlayer, Map<Profile, Reporter> qualityMap, List<Profile> videos) {
        // Fewer than two videos is rejected, and computeDurations also rejects any non-positive
        // duration, so every entry starts above zero.
        if (innerPlayer == null || qualityMap == null || videos == null || videos.size() <= 1) {
            throw new IllegalArgumentException("invalid multi video player arguments");
        }

        this.innerPlayer = innerPlayer;
        this.qualityMap = qualityMap;
        this.videos = videos;
        this.durations = computeDurations(videos);
        // Sums every entry, e.g. durations 4000, 6000 and 5000 ms give 15000.
        this.totalDuration = getDurationBefore(durations.length);
        this.currentIndex = 0;

        Profile firstVideo = this.videos.get(currentIndex);
        // Only the first segment is loaded here; the others are loaded on demand by playIndex.
        innerPlayer.setRenderer(this.qualityMap.get(firstVideo));
        innerPlayer.setSource(firstVideo);
        innerPlayer.setListener(innerListener);
    }

    // Sources come only from the videos list, so this call has no effect.
    @Override
    public void setSource(Profile val) {
        // 不支持
    }

    @Override
    public void setRenderer(Reporter renderer) {
        // 不支持
    }

    @Override
    public void setLooping(boolean looping) {
        // Stored in playWhenReady, which notifyCompletion checks.
        playWhenReady = looping;
        // The timeline loops, not each segment: the inner player must reach each segment's end.
        innerPlayer.setLooping(false);
    }

    @Override
    public void seekTo(int position) {
        // Forwarded unchanged without mapping through durations; position, segmentPosition and
        // currentIndex are left as they are.
        innerPlayer.seekTo(position);
    }

    @Override
    public void setPlayWhenReady(boolean mute, long position, boolean looping) {
        playWhenReady = looping;
        state = STATUS_PLAYING;

        // A start at or before zero on the first segment needs no mapping; otherwise seekInternal
        // maps the position, e.g. 7000 with durations 4000, 6000 and 5000 lands in segment 1 at
        // offset 3000.
        if (position <= 0 && currentIndex == 0) {
            this.position = 0;
            innerPlayer.setPlayWhenReady(mute, 0, looping);
            return;
        }
        seekInternal(position, mute);
    }

    @Override
    public void prepare() {
        // restart(true) clears every flag and reloads segment 0 from scratch.
        ThreadUtils.post(new Runnable() {
            @Override
            public void run() {
                restart(true);
            }
        });
    }

    @Override
    public void start() {
        if (isTerminal()) {
            return;
        }
        // While a segment is loading, start only cancels a pending deferred pause instead of
        // starting the inner player.
        if (state == STATUS_PREPARING) {
            flags &= ~FLAG_PAUSE;
            return;
        }
        state = STATUS_PLAYING;
        innerPlayer.start();
    }

    @Override
    public void pause() {
        // 切换视频期间调用 pause 只记录标志位，开始播放后再暂停
        if (state == STATUS_PREPARING) {
            flags |= FLAG_PAUSE;
            return;
        }
        // Outside a segment switch the pause goes straight to the inner player and state is left
        // unchanged.
        innerPlayer.pause();
    }

    @Override
    public void stop() {
        // STOP is terminal, so later inner callbacks and start are ignored until release or
        // prepare resets the state.
        state = STATUS_STOP;
        innerPlayer.stop();
    }

    @Override
    public void release() {
        // Once reset or an inner onReset has set STATUS_RELEASE, release does nothing.
        if (state == STATUS_RELEASE) {
            return;
        }
        // Returns to the same idle setup as the constructor, with segment 0 loaded, so prepare can
        // run again.
        state = STATUS_IDLE;
        position = 0;
        segmentPosition = 0;
        currentIndex = 0;
        flags = 0;

        // Restores durations that handleError truncated or seekAndUpdateDuration raised.
        resetDurations();
        innerPlayer.release();
        Profile firstVideo = videos.get(0);
        innerPlayer.setRenderer(qualityMap.get(firstVideo));
        innerPlayer.setSource(firstVideo);
        innerPlayer.setVolumeMuted(false);
    }

    @Override
    public void reset() {
        // RELEASE makes both restart and release return early, so prepare cannot bring this
        // wrapper back after reset.
        state = STATUS_RELEASE;
        innerPlayer.reset();
    }

    @Override
    public void setDuration(final long durationMs) {
        // The argument is handled as a timeline position, not as a duration.
        ThreadUtils.post(new Runnable() {
            @Override
            public void run() {
                seekAndUpdateDuration(durationMs);
            }
        });
    }

    @Override
    public boolean isPlaying() {
        // True after the first inner onProgress since the flags were last cleared; a loop restart
        // keeps the bit.
        return (flags & FLAG_START) != 0;
    }

    @Override
    public void setMuted(boolean muted) {
        innerPlayer.setMuted(muted);
    }

    @Override
    public void setDisplay(SurfaceHolder display) {
        innerPlayer.setDisplay(display);
    }

    @Override
    public SurfaceHolder getDisplay() {
        return innerPlayer.getDisplay();
    }

    @Override
    public void setSurfaceTexture(SurfaceTexture surfaceTexture) {
        innerPlayer.setSurfaceTexture(surfaceTexture);
    }

    @Override
    public SurfaceTexture getSurfaceTexture() {
        return innerPlayer.getSurfaceTexture();
    }

    @Override
    public boolean isReady() {
        // True only in STATUS_ENDED.
        return state == STATUS_ENDED;
    }

    @Override
    public boolean isLive() {
        // Reports FLAG_READY, which the first inner onStarted sets.
        return (flags & FLAG_READY) != 0;
    }

    @Override
    public boolean isBuffering() {
        // Needs both an active state and FLAG_RELEASE, which the first inner onReleased sets.
        return (state == STATUS_PLAYING || state == STATUS_PREPARING) && (flags & FLAG_RELEASE) != 0;
    }

    @Override
    public int getVideoWidth() {
        return innerPlayer.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return innerPlayer.getVideoHeight();
    }

    @Override
    public boolean isSeekable() {
        // During a switch the answer depends on no deferred pause being pending; while playing the
        // inner player decides; every other state gives false.
        if (state == STATUS_PREPARING) {
            return (flags & FLAG_PAUSE) == 0;
        } else if (state == STATUS_PLAYING) {
            return innerPlayer.isSeekable();
        } else {
            return false;
        }
    }

    @Override
    public boolean isFinished() {
        // A switch with a deferred pause pending counts as finished even before the inner player
        // is asked.
        return (state == STATUS_PREPARING && (flags & FLAG_PAUSE) != 0) || innerPlayer.isFinished();
    }

    @Override
    public boolean isPaused() {
        // True only in STATUS_RELEASE.
        return state == STATUS_RELEASE;
    }

    @Override
    public long getCurrentPosition() {
        // The inner player's own value, not mapped onto the timeline; the timeline position comes
        // from getDurationMs.
        return innerPlayer.getCurrentPosition();
    }

    @Override
    public int getBufferedPercent() {
        return innerPlayer.getBufferedPercent();
    }

    @Override
    public long getBufferedPosition() {
        // Always the fixed sum from construction.
        return totalDuration;
    }

    @Override
    public long getDurationMs() {
        // Returns the timeline position.
        return position;
    }

    // Zero unless the last segment is current.
    public long getSegmentPosition() {
        return segmentPosition;
    }

    @Override
    public void setVolumeMuted(boolean muted) {
        // The flag is kept in looping, and the inner player always receives false here, as it does
        // in playIndex and release.
        looping = muted;
        innerPlayer.setVolumeMuted(false);
    }

    @Override
    public boolean hasAudio() {
        return looping;
    }

    @Override
    public void setListener(PlayerListener listener) {
        // Null is ignored.
        if (listener != null) {
            listeners.add(listener);
        }
    }

    @Override
    public void removeListener(PlayerListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    @Override
    public void setSpeedLevel(int level) {
        innerPlayer.setSpeedLevel(level);
    }

    @Override
    public int getSpeedLevel() {
        return innerPlayer.getSpeedLevel();
    }

    @Override
    public void setVolume(float volume) {
        innerPlayer.setVolume(volume);
    }

    @Override
    public String getTitle() {
        return innerPlayer.getTitle();
    }

    // Clamps to 0 through totalDuration and splits the result into segment and offset, e.g. 20000
    // with durations 4000, 6000 and 5000 clamps to 15000, which is segment 2 at offset 5000.
    // Within the current segment only the inner player seeks; otherwise the target segment is
    // reloaded.
    private void seekInternal(final long position, final boolean mute) {
        final long targetPosition = clampPosition(position);
        final int targetIndex = indexForPosition(targetPosition);
        final long targetOffset = targetPosition - getDurationBefore(targetIndex);

        this.position = targetPosition;
        updateSegmentPosition(targetIndex, targetOffset);
        if (targetIndex == currentIndex) {
            innerPlayer.setPlayWhenReady(mute, targetOffset, playWhenReady);
        } else {
            playIndex(targetIndex, targetOffset);
        }
    }

    // Works like seekInternal, but first restores the target segment's stored duration to the
    // profile value when it is lower.
    private void seekAndUpdateDuration(final long position) {
        if (isTerminal()) {
            return;
        }

        final long targetPosition = clampPosition(position);
        final int targetIndex = indexForPosition(targetPosition);
        final long inferDuration = videoDurationMs(videos.get(targetIndex));
        // Only grows an entry, e.g. after handleError cut it; an entry is never lowered here.
        final boolean isChanged = durations[targetIndex] < inferDuration;

        if (isChanged) {
            durations[targetIndex] = inferDuration;
        }
        final long targetOffset = targetPosition - getDurationBefore(targetIndex);
        this.position = targetPosition;
        updateSegmentPosition(targetIndex, targetOffset);

        // A changed duration forces a reload even within the current segment, and an unchanged one
        // forwards the offset through the inner player's setDuration.
        if (targetIndex == currentIndex && !isChanged) {
            innerPlayer.setDuration(targetOffset);
        } else {
            playIndex(targetIndex, targetOffset);
        }
    }

    private void restart(boolean retry) {
        if (state == STATUS_RELEASE) {
            return;
        }
        resetDurations();
        currentIndex = 0;
        position = 0;
        segmentPosition = 0;
        // State must leave ENDED before playIndex, which returns in terminal states, because a
        // loop restart arrives here from notifyCompletion.
        state = STATUS_IDLE;
        // prepare passes true and clears every flag; a loop restart keeps the READY, RELEASE and
        // START bits so their one-shot notifications are not sent again on each loop.
        if (retry) {
            flags = 0;
        } else {
            flags &= FLAG_READY | FLAG_RELEASE | FLAG_START;
        }
        playIndex(0, 0);
    }

    // Only the first inner onStarted is sent as onStarted, and later ones are swallowed while
    // FLAG_READY stays set.
    private void notifyReady() {
        if (isTerminal() || (flags & FLAG_READY) != 0) {
            return;
        }
        flags |= FLAG_READY;
        for (PlayerListener listener : listeners) {
            listener.onStarted(this);
        }
    }

    // An inner onReleased marks the loaded segment as playing and applies any deferred pause, then
    // sends onReleased only the first time.
    private void notifyStarted() {
        if (isTerminal()) {
            return;
        }
        state = STATUS_PLAYING;
        if ((flags & FLAG_PAUSE) != 0) {
            flags &= ~FLAG_PAUSE;
            innerPlayer.pause();
        }

        if ((flags & FLAG_RELEASE) != 0) {
            return;
        }
        flags |= FLAG_RELEASE;
        for (PlayerListener listener : listeners) {
            listener.onReleased(this);
        }
    }

    // Each inner onProgress sets STATUS_PLAYING, but only the first one is sent to listeners, with
    // the inner time unchanged.
    private void notifyPlayed(long time) {
        if (isTerminal()) {
            return;
        }
        state = STATUS_PLAYING;
        if ((flags & FLAG_START) == 0) {
            flags |= FLAG_START;
            for (PlayerListener listener : listeners) {
                listener.onProgress(this, time);
            }
        }
    }

    // Size changes during a segment switch are not sent on; they only arm FLAG_IGNORE_BUFFER.
    private void notifySizeChanged(int width, int height, int unAppliedRotationDegrees) {
        if (state == STATUS_PREPARING) {
            flags |= FLAG_IGNORE_BUFFER;
        } else {
            flags &= ~FLAG_IGNORE_BUFFER;
            for (PlayerListener listener : listeners) {
                listener.onVideoSizeChangedWithRotation(this, width, height, unAppliedRotationDegrees);
            }
        }
    }

    // One buffering update after a suppressed size change is dropped, which also clears the flag.
    private void notifyBufferingUpdate(int percentage) {
        if ((flags & FLAG_IGNORE_BUFFER) != 0) {
            flags &= ~FLAG_IGNORE_BUFFER;
            return;
        }
        for (PlayerListener listener : listeners) {
            listener.onState(this, percentage);
        }
    }

    // The inner progress is an offset in the current segment, e.g. 2500 in segment 1 with
    // durations 4000 and 6000 before it gives timeline 6500. Reaching totalDuration completes
    // playback without waiting for the inner onCompleted.
    private void handleProgress(long time) {
        if (isTerminal()) {
            return;
        }
        updateSegmentPosition(currentIndex, time);
        position = Math.min(getDurationBefore(currentIndex) + Math.max(0, time), totalDuration);
        notifyProgressUpdate();
        if (position >= totalDuration) {
            notifyCompletion();
        }
    }

    private void playNext() {
        if (isTerminal()) {
            return;
        }
        // Snaps position to the end of the current segment, e.g. 4000 after segment 0, before the
        // next segment is loaded or completion is sent.
        position = Math.min(getDurationBefore(currentIndex) + durations[currentIndex], totalDuration);
        notifyProgressUpdate();
        // 当前分段播放结束：切换到下一段，或整体播放完成
        if (position < totalDuration && currentIndex < videos.size() - 1) {
            playIndex(currentIndex + 1, 0);
        } else {
            notifyCompletion();
        }
    }

    private void handleError(PlayerSettings setting) {
        if (isTerminal()) {
            return;
        }
        // An error on the last segment, or one with MODE_PLAYER_ERROR, ends playback in
        // STATUS_ERROR and is sent to listeners as onTrackChanged.
        final boolean isLastOne = currentIndex == videos.size() - 1;
        if (isLastOne || setting.getMode() == MODE_PLAYER_ERROR) {
            state = STATUS_ERROR;
            for (PlayerListener listener : listeners) {
                listener.onTrackChanged(this, setting);
            }
            return;
        }
        // 截断当前分段的时长并跳到下一段
        final long prevDuration = getDurationBefore(currentIndex);
        // The stored duration becomes how far playback got, capped at the profile value, e.g.
        // timeline 5500 in segment 1, which starts at 4000, stores 1500. totalDuration keeps its
        // old value.
        final long offset = Math.max(0, position - prevDuration);
        final long duration = videoDurationMs(videos.get(currentIndex));
        durations[currentIndex] = Math.min(offset, duration);
        playIndex(currentIndex + 1, 0);
    }

    private void playIndex(int targetIndex, long targetOffset) {
        // An out-of-range index is ignored, so calling with currentIndex + 1 on the last segment
        // does nothing.
        if (isTerminal() || targetIndex < 0 || targetIndex >= videos.size()) {
            return;
        }
        state = STATUS_PREPARING;
        currentIndex = targetIndex;
        // e.g. segment 2 at offset 1000 with durations 4000 and 6000 before it gives position
        // 11000.
        position = Math.min(getDurationBefore(targetIndex) + Math.max(0, targetOffset), totalDuration);
        updateSegmentPosition(targetIndex, targetOffset);

        // Each switch releases the inner player and sets it up again with the target profile's
        // renderer and source before starting at the offset.
        innerPlayer.release();
        Profile video = videos.get(targetIndex);
        innerPlayer.setRenderer(qualityMap.get(video));
        innerPlayer.setSource(video);
        innerPlayer.setVolumeMuted(false);
        innerPlayer.setPlayWhenReady(true, targetOffset, playWhenReady);
    }

    private void notifyCompletion() {
        if (isTerminal()) {
            return;
        }
        // The progress update is sent only if position had not already reached the end, so
        // handleProgress and playNext do not cause a duplicate onSeekRange at totalDuration.
        final boolean notifyProgressUpdate = position < totalDuration;
        this.position = totalDuration;
        state = STATUS_ENDED;

        // The inner player is stopped unless it reports isReady.
        if (!innerPlayer.isReady()) {
            innerPlayer.stop();
        }
        if (notifyProgressUpdate) {
            notifyProgressUpdate();
        }
        // When looping (setLooping keeps the flag in playWhenReady), onCompleted is never sent;
        // playback restarts from the first segment instead.
        if (playWhenReady) {
            restart(false);
            return;
        }

        for (PlayerListener listener : listeners) {
            listener.onCompleted(this);
        }
    }

    // Listeners receive the timeline position and the fixed total, never segment offsets.
    private void notifyProgressUpdate() {
        for (PlayerListener listener : listeners) {
            listener.onSeekRange(this, position, totalDuration);
        }
    }

    // Linear in index; passing durations.length gives the sum of every entry.
    private long getDurationBefore(int index) {
        long duration = 0;
        for (int i = 0; i < index; i++) {
            duration += durations[i];
        }
        return duration;
    }

    private void updateSegmentPosition(int index, long position) {
        // Clamped against totalDuration, not against the segment's own duration.
        segmentPosition = isLastIndex(index) ? Math.max(0, Math.min(position, totalDuration)) : 0;
    }

    private boolean isLastIndex(int index) {
        return index == videos.size() - 1;
    }

    // With durations 4000, 6000 and 5000: 3999 gives 0, 4000 gives 1 and 15000 falls through to
    // the last index. A segment whose duration handleError cut to zero is chosen when the position
    // equals its start.
    private int indexForPosition(long position) {
        long accumulateDuration = 0;
        for (int i = 0; i < durations.length; i++) {
            final long duration = durations[i];
            if (position < accumulateDuration + duration ||
                    (duration == 0 && position == accumulateDuration) ||
                    i == durations.length - 1) {
                return i;
            }
            accumulateDuration += duration;
        }
        return durations.length - 1;
    }

    private long clampPosition(long position) {
        return Math.max(0, Math.min(position, totalDuration));
    }

    // Restores each entry from its profile, undoing handleError truncations.
    private void resetDurations() {
        for (int i = 0; i < durations.length; i++) {
            durations[i] = videoDurationMs(videos.get(i));
        }
    }

    // IDLE, PLAYING and PREPARING are the only non-terminal states.
    private boolean isTerminal() {
        return state == STATUS_STOP ||
                state == STATUS_ENDED ||
                state == STATUS_ERROR ||
                state == STATUS_RELEASE;
    }

    private static long[] computeDurations(List<Profile> profiles) {
        final long[] durations = new long[profiles.size()];
        for (int i = 0; i < profiles.size(); i++) {
            final long duration = videoDurationMs(profiles.get(i));
            if (duration <= 0) {
                throw new IllegalArgumentException("video duration must be greater than 0");
            }
            durations[i] = duration;
        }
        return durations;
    }

    private static long videoDurationMs(Profile profile) {
        final Settings video = profile == null ? null : profile.getOverrides();
        // A null profile, null overrides or a non-positive ratio give 0, which computeDurations
        // rejects.
        if (video == null || video.getRatio() <= 0) {
            return 0;
        }
        // 秒转换为毫秒
        final double durationMs = video.getRatio() * 1000.0;
        // Huge values saturate at Long.MAX_VALUE; otherwise the value is rounded, e.g. 2500.4 ms
        // becomes 2500.
        if (durationMs >= Long.MAX_VALUE) {
            return Long.MAX_VALUE;
        }
        return Math.round(durationMs);
    }

    // State-changing callbacks are posted through ThreadUtils before touching shared fields. Size
    // without rotation, loading, metadata, error, paused and stopped are sent on at once from the
    // calling thread, with this wrapper as the player.
    public final PlayerListener innerListener = new PlayerListener() {
        @Override
        public void onStarted(Player player) {
            ThreadUtils.post(new Runnable() {
                @Override
                public void run() {
                    notifyReady();
                }
            });
        }

        // The inner onReleased drives notifyStarted, not a release.
        @Override
        public void onReleased(Player player) {
            ThreadUtils.post(new Runnable() {
                @Override
                public void run() {
                    notifyStarted();
                }
            });
        }

        @Override
        public void onProgress(Player player, final long currentPosition) {
            ThreadUtils.post(new Runnable() {
                @Override
                public void run() {
                    notifyPlayed(currentPosition);
                }
            });
        }

        // An inner reset puts the wrapper in STATUS_RELEASE, which blocks further playback.
        @Override
        public void onReset(Player player) {
            ThreadUtils.post(new Runnable() {
                @Override
                public void run() {
                    state = STATUS_RELEASE;
                    for (PlayerListener l : listeners) {
                        l.onReset(MultiVideoPlayer.this);
                    }
                }
            });
        }

        // The end of each segment advances to the next one through playNext.
        @Override
        public void onCompleted(Player player) {
            ThreadUtils.post(new Runnable() {
                @Override
                public void run() {
                    playNext();
                }
            });
        }

        @Override
        public void onVideoSizeChanged(Player player, int width, int height) {
            for (PlayerListener listener : listeners) {
                listener.onVideoSizeChanged(MultiVideoPlayer.this, width, height);
            }
        }

        @Override
        public void onVideoSizeChangedWithRotation(Player player, final int width, final int height, final int unAppliedRotationDegrees) {
            ThreadUtils.post(new Runnable() {
                @Override
                public void run() {
                    notifySizeChanged(width, height, unAppliedRotationDegrees);
                }
            });
        }

        @Override
        public void onState(Player player, final int percentage) {
            ThreadUtils.post(new Runnable() {
                @Override
                public void run() {
                    notifyBufferingUpdate(percentage);
                }
            });
        }

        // The inner total is ignored, and only the progress is used as a segment offset.
        @Override
        public void onSeekRange(Player player, final long progress, final long total) {
            ThreadUtils.post(new Runnable() {
                @Override
                public void run() {
                    handleProgress(progress);
                }
            });
        }

        @Override
        public void onLoadingChanged(Player player, boolean isLoading) {
            for (PlayerListener listener : listeners) {
                listener.onLoadingChanged(MultiVideoPlayer.this, isLoading);
            }
        }

        @Override
        public void onMetadata(Player player, JSONObject json, String type) {
            for (PlayerListener listener : listeners) {
                listener.onMetadata(MultiVideoPlayer.this, json, type);
            }
        }

        // An inner track change is handled as a segment error.
        @Override
        public void onTrackChanged(Player player, PlayerSettings config) {
            ThreadUtils.post(new Runnable() {
                @Override
                public void run() {
                    handleError(config);
                }
            });
        }

        @Override
        public void onError(Player player, int error) {
            for (PlayerListener l : listeners) {
                l.onError(MultiVideoPlayer.this, error);
            }
        }

        @Override
        public void onPaused(Player player) {
            for (PlayerListener listener : listeners) {
                listener.onPaused(MultiVideoPlayer.this);
            }
        }

        @Override
        public void onStopped(Player player) {
            for (PlayerListener listener : listeners) {
                listener.onStopped(MultiVideoPlayer.this);
            }
        }

    };
}
