/*
 * Turns each listener callback from a player into one short text line on a blocking queue, so a
 * test can wait for callbacks one at a time and compare them as strings. Every callback goes
 * through add, which stores the calling player in a volatile field and then queues the line. The
 * queue and the volatile field let callbacks arrive on a thread other than the one that reads
 * them. next waits up to five seconds and fails the test on silence, while poll returns null, so a
 * test can also check that nothing arrived.
 */
package com.lorradex.player;

import static org.junit.Assert.assertNotNull;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Records a player's listener callbacks in order, one line each.
 */
public final class ListenerEvents implements Player.PlayerListener {
    /**
     * Unbounded, so add never blocks or fails for capacity however many callbacks pile up.
     */
    public final LinkedBlockingQueue<String> queue = new LinkedBlockingQueue<>();
    /**
     * Holds only the player from the latest callback; each callback overwrites it.
     */
    public volatile Player player;

    /**
     * A timeout fails the test with "no event" instead of returning null.
     */
    public String next() throws InterruptedException {
        String e = queue.poll(5, TimeUnit.SECONDS);
        assertNotNull("no event", e);
        return e;
    }

    /**
     * Returns null after ms milliseconds with nothing queued, which lets a test assert that no
     * callback came.
     */
    public String poll(long ms) throws InterruptedException {
        return queue.poll(ms, TimeUnit.MILLISECONDS);
    }

    /**
     * The player is stored before the line is queued, so a thread that takes the line also sees
     * that player.
     */
    void add(Player p, String e) {
        player = p;
        queue.add(e);
    }

    public void onReset(Player p) {
        add(p, "reset");
    }

    public void onProgress(Player p, long pos) {
        add(p, "progress " + pos);
    }

    public void onStarted(Player p) {
        add(p, "started");
    }

    public void onTrackChanged(Player p, PlayerSettings s) {
        // The line starts with "error" and carries the settings' mode, level and tag, so a failed
        // source can be matched as one string such as "error 1 -1004 <url>".
        add(p, "error " + s.getMode() + " " + s.getLevel() + " " + s.getTag());
    }

    public void onLoadingChanged(Player p, boolean loading) {
        add(p, "loading " + loading);
    }

    public void onCompleted(Player p) {
        add(p, "completed");
    }

    public void onVideoSizeChanged(Player p, int w, int h) {
        add(p, "size " + w + "x" + h);
    }

    public void onVideoSizeChangedWithRotation(Player p, int w, int h, int degrees) {
        add(p, "rotated " + w + "x" + h + " " + degrees);
    }

    public void onState(Player p, int state) {
        add(p, "state " + state);
    }

    public void onError(Player p, int code) {
        // Recorded as "code", which keeps it apart from the "error" lines above.
        add(p, "code " + code);
    }

    public void onSeekRange(Player p, long start, long end) {
        add(p, "range " + start + "/" + end);
    }

    public void onMetadata(Player p, JSONObject metadata, String type) {
        // Only the type is recorded; the metadata object itself is dropped.
        add(p, "metadata " + type);
    }

    public void onPaused(Player p) {
        add(p, "paused");
    }

    public void onStopped(Player p) {
        add(p, "stopped");
    }

    public void onReleased(Player p) {
        add(p, "released");
    }
}
