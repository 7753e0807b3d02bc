package app.net.probe;

import android.os.SystemClock;

/**
 * Times the probe's requests; the last finished span is kept.
 */
final class TimingRecorder {

    static volatile Span last;

    private TimingRecorder() {
    }

    /**
     * One request: from start to the response (stop) or to the failure (stopDetailed).
     */
    static final class Span {
        String url;
        long startMs;
        long durationMs;
        String header;
        int code;
        boolean failed;

        void start(String url) {
            this.url = url;
            this.startMs = SystemClock.elapsedRealtime();
        }

        void stop(String header, int code) {
            finish(header, code, false);
        }

        // A span that failed before start keeps a duration of 0.
        void stopDetailed(String header, int code) {
            finish(header, code, true);
        }

        private void finish(String header, int code, boolean failed) {
            this.durationMs = startMs == 0 ? 0 : SystemClock.elapsedRealtime() - startMs;
            this.header = header;
            this.code = code;
            this.failed = failed;
            last = this;
        }
    }
}
