/*
 * Carries PlayerLauncher.launch calls across a Function-based channel by packing the arguments
 * into a SparseArray. A stub built with a handler is the sending side: launch wraps its arguments
 * and passes the array to the handler. A stub built with a target is the receiving side: apply
 * unpacks the array and calls launch on the real launcher. Key 0 holds the opcode, and 1 (launch)
 * is the only one handled.
 */
package com.lorradex.player;

import android.content.Context;
import android.util.SparseArray;

import com.lorradex.meta.ClassMeta;
import com.lorradex.service.ATSKeep;

import java.util.function.Function;

@ClassMeta({0,1,1506,113})
@ATSKeep
public class RemotePlayerLauncherStub implements PlayerLauncher, Function {
    public volatile Function handler;
    public volatile PlayerLauncher target;

    public RemotePlayerLauncherStub(PlayerLauncher target) {
        super();
        this.target = target;
    }

    public RemotePlayerLauncherStub(Function handler) {
        this.handler = handler;
    }

    // Key 0 must hold a non-null Integer, since it is unboxed for the switch. Slot 1 passes
    // through as the Context. Slots 2 and 3, when non-null, must be Functions and are rebuilt as
    // ObjectBridge and CallbackBridge before the call. Any other opcode does nothing and returns
    // null.
    @Override
    public Object apply(Object o) {
        SparseArray map;
        map = (SparseArray) o;
        switch ((Integer)map.get(0)) {
            case 1:
                {
                    Object _1;
                    Object _2;
                    Object _3;
                    _1 = map.get(1);
                    _2 = map.get(2);
                    _3 = map.get(3);
                    if(_2 != null)
                        _2 = new com.lorradex.player.ObjectBridge((Function)_2);
                    if(_3 != null)
                        _3 = new com.lorradex.player.CallbackBridge((Function)_3);
                    target.launch(
                                    (Context)_1,
                                    (Profile)_2,
                                    (PlayerLauncher.LauncherCallback)_3);
                }
                break;
        }
        return null;
    }

    // Hashing and equality defer to the handler if set, else to the target; equals asks the other
    // object whether it equals that wrapped object.
    @Override
    public int hashCode() {
        if(handler != null)
            return handler.hashCode();
        if(target != null)
            return target.hashCode();
        return super.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if(o == null)
            return false;
        if(handler != null)
            return o.equals(handler);
        if(target != null)
            return o.equals(target);
        return super.equals(o);
    }

    // Calls handler.apply without a check, so this needs a stub built with the Function
    // constructor.
    @Override
    public void launch(Context context, Profile profile, PlayerLauncher.LauncherCallback callback) {
        SparseArray map;
        map = new SparseArray();
        map.put(0,1);
        map.put(1, context);
        if(profile != null)
            profile = new com.lorradex.player.ObjectBridge(profile);
        map.put(2, profile);
        if(callback != null)
            callback = new com.lorradex.player.CallbackBridge(callback);
        map.put(3, callback);
        handler.apply(map);
    }
}
