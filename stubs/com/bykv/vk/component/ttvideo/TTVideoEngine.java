// Stand-in for the outside video engine (ttvideo component's TTVideoEngine). Of the global settings
// and options video.VideoEngineConfigurator sets it uses the app name and id (they tag the events it
// hands the uploader), the retry count and the screen-on switch. It is a com.lorradex.player.Player
// that plays a source by advancing its position in real time. The source is a Profile: its url
// names a local file, and its overrides' ratio is the length in seconds (as MultiVideoPlayer reads
// it). The listener is called the way MultiVideoPlayer reads the callbacks: onStarted once the
// source is open, onReleased when playback begins, onProgress at the first frame, onSeekRange as the
// position advances, onCompleted at the end, and onTrackChanged with the error for a source that
// cannot be opened.
package com.bykv.vk.component.ttvideo;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.view.SurfaceHolder;

import com.bykv.vk.component.ttvideo.log.VideoEventEngineUploader;
import com.bykv.vk.component.ttvideo.mediakit.medialoader.AVMDLLog;
import com.bykv.vk.component.ttvideo.utils.TTVideoEngineLog;
import com.lorradex.player.Player;
import com.lorradex.player.PlayerSettings;
import com.lorradex.player.Profile;
import com.lorradex.player.Reporter;
import com.lorradex.player.Settings;

import java.io.File;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class TTVideoEngine implements Player {
    private static final String TAG = "TTVideoEngine";

    // The error mode onTrackChanged carries for a source that cannot be opened, and its code.
    public static final int MODE_SOURCE_ERROR = 1;
    public static final int ERROR_SOURCE_NOT_FOUND = -1004;

    static final long TICK_MS = 50;
    static final long RETRY_DELAY_MS = 100;

    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARED = 1;
    private static final int STATE_PLAYING = 2;
    private static final int STATE_PAUSED = 3;
    private static final int STATE_COMPLETED = 4;
    private static final int STATE_STOPPED = 5;
    private static final int STATE_ERROR = 6;

    // Global settings, shared by every engine of the process.
    private static final ConcurrentHashMap<Integer, String> sStringValues = new ConcurrentHashMap<>();
    private static final ConcurrentHashMap<Integer, Integer> sIntValues = new ConcurrentHashMap<>();
    private static volatile VideoEventEngineUploader sUploader;

    // Sources are local files read whole, so the cache folders and sizes are not kept.
    public static void setCacheInfoLists(String[] dirs, long[] sizes) {
    }

    public static void setStringValue(int key, String value) {
        sStringValues.put(key, value);
    }

    public static void setIntValue(int key, int value) {
        sIntValues.put(key, value);
    }

    public static void setVideoEventUploader(VideoEventEngineUploader uploader) {
        sUploader = uploader;
    }

    /**
     * Only logs in this stub, while the real engine's startDataLoader starts its media data
     * loader.
     */
    public static void startDataLoader(Context context) {
        AVMDLLog.d(TAG, "data loader started");
    }

    private static String getStringValue(int key) {
        return sStringValues.get(key);
    }

    private static int getIntValue(int key, int defaultValue) {
        Integer value = sIntValues.get(key);
        return value != null ? value : defaultValue;
    }

    public final Context context;
    public final int type;
    private volatile int maxRetryCount;
    private volatile boolean screenOnWhilePlaying;

    // Every change of the playback state runs on this one thread, in the order the calls came.
    private final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, TAG);
        t.setDaemon(true);
        return t;
    });
    private final Set<PlayerListener> listeners = new CopyOnWriteArraySet<>();

    private volatile Profile source;
    private volatile Reporter renderer;
    private volatile int state = STATE_IDLE;
    private volatile long positionMs;
    private volatile long durationMs;
    private volatile boolean looping;
    private volatile boolean muted;
    private volatile float volume = 1f;
    private volatile int speedLevel;
    private volatile SurfaceHolder display;
    private volatile SurfaceTexture surfaceTexture;
    // Bumped by every new source, release and reset, so ticks and retries of an older one stop.
    private int generation;
    private int retries;
    private long playStartRealtime;
    private long playStartPosition;
    private ScheduledFuture<?> ticker;

    public TTVideoEngine(Context context, int type) {
        this.context = context;
        this.type = type;
    }

    // The stand-in plays local files, which no option changes.
    public void setIntOption(int key, int value) {
    }

    // A source that cannot be opened is tried this many more times before the error is reported.
    public void setMaxRetryCount(int count) {
        maxRetryCount = count;
    }

    // With a display set, the screen is kept on while playing.
    public void setScreenOnWhilePlaying(boolean screenOn) {
        screenOnWhilePlaying = screenOn;
    }

    @Override
    public void setSource(Profile source) {
        worker.execute(() -> {
            stopTicking();
            generation++;
            this.source = source;
            state = STATE_IDLE;
            positionMs = 0;
            durationMs = 0;
        });
    }

    @Override
    public void setRenderer(Reporter renderer) {
        worker.execute(() -> this.renderer = renderer);
    }

    @Override
    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    @Override
    public void seekTo(int position) {
        worker.execute(() -> seek(position));
    }

    @Override
    public void setDuration(long position) {
        worker.execute(() -> seek(position));
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady, long position, boolean resume) {
        worker.execute(() -> {
            retries = 0;
            open(generation, position, playWhenReady);
        });
    }

    @Override
    public void prepare() {
        worker.execute(() -> {
            retries = 0;
            open(generation, positionMs, false);
        });
    }

    @Override
    public void start() {
        worker.execute(() -> {
            if (state == STATE_IDLE) {
                retries = 0;
                open(generation, positionMs, true);
            } else if (state == STATE_PREPARED || state == STATE_PAUSED) {
                play();
            } else if (state == STATE_COMPLETED || state == STATE_STOPPED) {
                positionMs = 0;
                play();
            }
        });
    }

    @Override
    public void pause() {
        worker.execute(() -> {
            if (state != STATE_PLAYING) {
                return;
            }
            positionMs = currentPosition();
            stopTicking();
            state = STATE_PAUSED;
            keepScreenOn(false);
            for (PlayerListener l : listeners) {
                l.onPaused(this);
            }
        });
    }

    @Override
    public void stop() {
        worker.execute(() -> {
            if (state == STATE_PLAYING) {
                positionMs = currentPosition();
            }
            stopTicking();
            state = STATE_STOPPED;
            keepScreenOn(false);
            for (PlayerListener l : listeners) {
                l.onStopped(this);
            }
        });
    }

    @Override
    public void release() {
        worker.execute(() -> {
            stopTicking();
            generation++;
            keepScreenOn(false);
            source = null;
            state = STATE_IDLE;
            positionMs = 0;
            durationMs = 0;
        });
    }

    @Override
    public void reset() {
        worker.execute(() -> {
            stopTicking();
            generation++;
            keepScreenOn(false);
            source = null;
            state = STATE_IDLE;
            positionMs = 0;
            durationMs = 0;
            for (PlayerListener l : listeners) {
                l.onReset(this);
            }
        });
    }

    @Override
    public boolean isPlaying() {
        return state == STATE_PLAYING;
    }

    @Override
    public void setMuted(boolean mute) {
        muted = mute;
    }

    @Override
    public void setDisplay(SurfaceHolder holder) {
        display = holder;
    }

    @Override
    public SurfaceHolder getDisplay() {
        return display;
    }

    @Override
    public void setSurfaceTexture(SurfaceTexture texture) {
        surfaceTexture = texture;
    }

    @Override
    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    @Override
    public boolean isReady() {
        int s = state;
        return s == STATE_PREPARED || s == STATE_PLAYING || s == STATE_PAUSED || s == STATE_COMPLETED;
    }

    @Override
    public boolean isLive() {
        return false;
    }

    @Override
    public boolean isBuffering() {
        return false;
    }

    @Override
    public int getVideoWidth() {
        Profile p = source;
        return p == null || !isReady() ? 0 : p.getWidth();
    }

    @Override
    public int getVideoHeight() {
        Profile p = source;
        return p == null || !isReady() ? 0 : p.getHeight();
    }

    @Override
    public boolean isSeekable() {
        return isReady();
    }

    @Override
    public boolean isFinished() {
        return state == STATE_COMPLETED;
    }

    @Override
    public boolean isPaused() {
        return state == STATE_PAUSED;
    }

    @Override
    public long getCurrentPosition() {
        return state == STATE_PLAYING ? Math.min(currentPosition(), durationMs) : positionMs;
    }

    // Local files are read whole, so an open source is fully buffered.
    @Override
    public int getBufferedPercent() {
        return isReady() ? 100 : 0;
    }

    @Override
    public long getBufferedPosition() {
        return isReady() ? durationMs : 0;
    }

    @Override
    public long getDurationMs() {
        return durationMs;
    }

    @Override
    public void setVolumeMuted(boolean value) {
        muted = value;
    }

    @Override
    public boolean hasAudio() {
        return isReady() && !muted && volume > 0;
    }

    @Override
    public void setListener(PlayerListener listener) {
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
        speedLevel = level;
    }

    @Override
    public int getSpeedLevel() {
        return speedLevel;
    }

    @Override
    public void setVolume(float volume) {
        this.volume = volume;
    }

    @Override
    public String getTitle() {
        Profile p = source;
        return p == null ? null : p.getName();
    }

    // ---- on the worker thread ----

    private void open(int gen, long position, boolean playWhenReady) {
        if (gen != generation) {
            return;
        }
        Profile p = source;
        File file = p == null ? null : toFile(p.getUrl());
        long duration = p == null ? 0 : lengthMs(p);
        if (file == null || !file.isFile() || duration <= 0) {
            if (retries < maxRetryCount) {
                retries++;
                worker.schedule(() -> open(gen, position, playWhenReady), RETRY_DELAY_MS, TimeUnit.MILLISECONDS);
                return;
            }
            fail(p);
            return;
        }
        durationMs = duration;
        positionMs = Math.max(0, Math.min(position, duration));
        state = STATE_PREPARED;
        TTVideoEngineLog.d(TAG, "prepared " + p.getUrl() + " at " + positionMs);
        for (PlayerListener l : listeners) {
            l.onStarted(this);
        }
        if (p.getWidth() > 0 && p.getHeight() > 0) {
            for (PlayerListener l : listeners) {
                l.onVideoSizeChanged(this, p.getWidth(), p.getHeight());
            }
        }
        if (playWhenReady) {
            play();
        }
    }

    private void play() {
        state = STATE_PLAYING;
        playStartRealtime = nowMs();
        playStartPosition = positionMs;
        keepScreenOn(true);
        for (PlayerListener l : listeners) {
            l.onReleased(this);
        }
        for (PlayerListener l : listeners) {
            l.onProgress(this, positionMs);
        }
        startTicking();
    }

    private void seek(long position) {
        if (!isReady()) {
            positionMs = Math.max(0, position);
            return;
        }
        positionMs = Math.max(0, Math.min(position, durationMs));
        if (state == STATE_COMPLETED) {
            state = STATE_PAUSED;
        }
        if (state == STATE_PLAYING) {
            playStartRealtime = nowMs();
            playStartPosition = positionMs;
        }
    }

    private void tick(int gen) {
        if (gen != generation || state != STATE_PLAYING) {
            return;
        }
        long position = currentPosition();
        if (position < durationMs) {
            positionMs = position;
            for (PlayerListener l : listeners) {
                l.onSeekRange(this, position, durationMs);
            }
            return;
        }
        positionMs = durationMs;
        // The played length is reported before the listener hears of the end.
        Profile p = source;
        Reporter r = renderer;
        if (r != null) {
            r.report(durationMs, p);
        }
        upload("play_complete", p, 0);
        for (PlayerListener l : listeners) {
            l.onSeekRange(this, durationMs, durationMs);
        }
        if (looping) {
            positionMs = 0;
            playStartRealtime = nowMs();
            playStartPosition = 0;
            return;
        }
        stopTicking();
        state = STATE_COMPLETED;
        keepScreenOn(false);
        for (PlayerListener l : listeners) {
            l.onCompleted(this);
        }
    }

    private void fail(Profile p) {
        state = STATE_ERROR;
        String url = p == null ? null : p.getUrl();
        TTVideoEngineLog.d(TAG, "cannot open " + url);
        upload("play_error", p, ERROR_SOURCE_NOT_FOUND);
        PlayerSettings error = new PlaybackError(MODE_SOURCE_ERROR, ERROR_SOURCE_NOT_FOUND, url);
        for (PlayerListener l : listeners) {
            l.onTrackChanged(this, error);
        }
    }

    private void upload(String event, Profile p, int errorCode) {
        VideoEventEngineUploader uploader = sUploader;
        if (uploader == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("event", event);
            json.put("app_id", getIntValue(1, 0));
            json.put("app_name", getStringValue(0));
            json.put("url", p == null ? null : p.getUrl());
            json.put("duration", durationMs);
            json.put("error_code", errorCode);
            uploader.onEvent(json);
        } catch (JSONException ignore) {
        }
    }

    // Real time, not the SystemClock a test may hold still: the ticks run on a real timer.
    private static long nowMs() {
        return System.nanoTime() / 1_000_000L;
    }

    private long currentPosition() {
        return playStartPosition + (nowMs() - playStartRealtime);
    }

    private void startTicking() {
        stopTicking();
        final int gen = generation;
        ticker = worker.scheduleAtFixedRate(() -> tick(gen), TICK_MS, TICK_MS, TimeUnit.MILLISECONDS);
    }

    private void stopTicking() {
        if (ticker != null) {
            ticker.cancel(false);
            ticker = null;
        }
    }

    private void keepScreenOn(boolean on) {
        SurfaceHolder holder = display;
        if (holder != null && screenOnWhilePlaying) {
            holder.setKeepScreenOn(on);
        }
    }

    private static File toFile(String url) {
        if (url == null || url.isEmpty()) {
            return null;
        }
        if (url.startsWith("file:")) {
            String path = Uri.parse(url).getPath();
            return path == null ? null : new File(path);
        }
        return url.startsWith("/") ? new File(url) : null;
    }

    private static long lengthMs(Profile p) {
        Settings video = p.getOverrides();
        if (video == null || video.getRatio() <= 0) {
            return 0;
        }
        return Math.round(video.getRatio() * 1000.0);
    }

    // The error onTrackChanged carries: mode, code (level) and the source url (tag).
    static final class PlaybackError implements PlayerSettings {
        private int mode;
        private int level;
        private String tag;

        PlaybackError(int mode, int level, String tag) {
            this.mode = mode;
            this.level = level;
            this.tag = tag;
        }

        @Override
        public int getMode() {
            return mode;
        }

        @Override
        public void setMode(int id) {
            mode = id;
        }

        @Override
        public int getLevel() {
            return level;
        }

        @Override
        public void setLevel(int level) {
            this.level = level;
        }

        @Override
        public String getTag() {
            return tag;
        }

        @Override
        public void setTag(String key) {
            tag = key;
        }
    }
}
