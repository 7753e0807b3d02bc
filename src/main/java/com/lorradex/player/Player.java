/*
 * Declares a playback contract: choosing a source, surface and audio settings, driving playback
 * through prepare, start, pause, stop, reset and release, and querying position, buffering,
 * duration and video size. Events flow back through the nested PlayerListener, which is registered
 * with setListener and dropped with removeListener.
 */
package com.lorradex.player;

import android.graphics.SurfaceTexture;
import android.view.SurfaceHolder;

import org.json.JSONObject;

public interface Player {
    void setSource(Profile source);
    void setLooping(boolean looping);
    void seekTo(int position);
    /**
     * Combines the play flag with a position and a resume flag in one call, so the position is
     * passed together with the play request rather than through a separate seekTo.
     */
    void setPlayWhenReady(boolean playWhenReady, long position, boolean resume);
    void prepare();
    void start();
    void pause();
    void stop();
    void release();
    void reset();
    void setDuration(long duration);
    boolean isPlaying();
    void setMuted(boolean mute);
    void setDisplay(SurfaceHolder holder);
    SurfaceHolder getDisplay();
    void setSurfaceTexture(SurfaceTexture texture);
    SurfaceTexture getSurfaceTexture();
    boolean isReady();
    boolean isLive();
    boolean isBuffering();
    int getVideoWidth();
    int getVideoHeight();
    boolean isSeekable();
    boolean isFinished();
    boolean isPaused();
    long getCurrentPosition();
    int getBufferedPercent();
    long getBufferedPosition();
    long getDurationMs();

    void setVolumeMuted(boolean value);
    boolean hasAudio();

    void setListener(PlayerListener listener);
    void removeListener(PlayerListener listener);
    void setSpeedLevel(int level);
    int getSpeedLevel();
    void setVolume(float volume);

    String getTitle();
    void setRenderer(Reporter renderer);

    /**
     * Every callback receives the player that raised it as its first argument, so one listener can
     * serve several players.
     */
    interface PlayerListener {

        void onReset(Player player);
        void onProgress(Player player, long positionMs);

        void onStarted(Player player);
        void onTrackChanged(Player player, PlayerSettings item);

        void onLoadingChanged(Player player, boolean isLoading);
        void onCompleted(Player player);

        void onVideoSizeChanged(Player player, int displayW, int displayH);
        void onVideoSizeChangedWithRotation(Player player, int realW, int realH, int degrees);

        void onState(Player player, int state);

        void onError(Player player, int errorCode);
        void onSeekRange(Player player, long startPosition, long endPosition);

        void onMetadata(Player player, JSONObject metadata, String type);
        void onPaused(Player player);
        void onStopped(Player player);
        void onReleased(Player player);
    }
}
