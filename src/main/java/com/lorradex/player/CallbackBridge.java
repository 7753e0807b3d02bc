/*
 * Carries launcher callbacks across a Function boundary in both directions. Built around a target,
 * it receives SparseArray messages in apply and replays them on that target. Built around a
 * Function, it turns each callback into a message for that Function. Ids are 1 for progress, 2 for
 * failure and 3 for complete.
 */
package com.lorradex.player;

import android.util.SparseArray;

import com.lorradex.meta.ClassMeta;
import com.lorradex.service.ATSKeep;

import java.util.function.Function;

/**
 * Forwards {@link PlayerLauncher.LauncherCallback} calls through a {@link Function} as SparseArray
 * messages: key 0 holds the action id, the following keys hold the arguments.
 */
@ClassMeta(value = {0, 1, 1506, 29})
@ATSKeep
public class CallbackBridge implements PlayerLauncher.LauncherCallback, Function {

    // Read by apply for ids 1 to 3, so only an instance built with a target can serve messages.
    public volatile PlayerLauncher.LauncherCallback target;
    // Called by each callback method, so those methods need an instance built with a Function.
    public volatile Function function;

    public CallbackBridge(PlayerLauncher.LauncherCallback target) {
        this.target = target;
    }

    public CallbackBridge(Function function) {
        this.function = function;
    }

    @Override
    public Object apply(Object o) {
        SparseArray arr = (SparseArray) o;
        // Key 0 must hold an Integer. Unknown ids hit the default case and reply null.
        int action = (int) arr.get(0);
        Object playback, code, error;
        switch (action) {
            case 1:
                playback = arr.get(1);
                code = arr.get(2);
                // The playback slot arrives as a Function and is wrapped again so target receives
                // a Profile. A missing int argument fails when it is unboxed.
                target.onProgress(playback == null ? null : new ObjectBridge((Function) playback), (int) code);
                break;
            case 2:
                playback = arr.get(1);
                code = arr.get(2);
                error = arr.get(3);
                target.onFailure(playback == null ? null : new ObjectBridge((Function) playback),
                        (int) code, (String) error);
                break;
            case 3:
                playback = arr.get(1);
                code = arr.get(2);
                target.onComplete(playback == null ? null : new ObjectBridge((Function) playback), (int) code);
                break;
            default:
                break;
        }
        return null;
    }

    @Override
    public void onProgress(Profile playback, int progress) {
        SparseArray arr = new SparseArray();
        arr.put(0, 1);
        // The Profile goes out as an ObjectBridge so the receiver can call it back through apply.
        arr.put(1, playback == null ? null : new ObjectBridge(playback));
        arr.put(2, progress);
        function.apply(arr);
    }

    @Override
    public void onComplete(Profile playback, int code) {
        SparseArray arr = new SparseArray();
        // Complete is id 3 and failure is id 2, matching the receiving switch rather than the
        // order of these methods.
        arr.put(0, 3);
        arr.put(1, playback == null ? null : new ObjectBridge(playback));
        arr.put(2, code);
        function.apply(arr);
    }

    @Override
    public void onFailure(Profile playback, int code, String error) {
        SparseArray arr = new SparseArray();
        arr.put(0, 2);
        arr.put(1, playback == null ? null : new ObjectBridge(playback));
        arr.put(2, code);
        arr.put(3, error);
        function.apply(arr);
    }

    @Override
    public int hashCode() {
        // Hashes by the wrapped Function, else the wrapped callback, so a bridge shares the hash
        // of the object it wraps.
        return function != null ? function.hashCode() : target != null ? target.hashCode() : super.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        return function != null ? o.equals(function) : target != null ? o.equals(target) : super.equals(o);
    }
}
