/*
 * Carries Player.PlayerListener callbacks across a Function-based channel, one SparseArray per
 * event. A stub built with a handler is the sending side: each listener method stores an opcode
 * under key 0 and its arguments under keys 1 upward, then calls handler.apply. A stub built with a
 * target is the receiving side: apply reads the opcode and invokes the matching method on the real
 * listener. Both sides share one fixed opcode table, from 1 for onReset to 15 for onReleased, so a
 * new event needs the same number in its sender method and in the switch.
 */
package com.lorradex.player;

import android.util.SparseArray;

import com.lorradex.meta.ClassMeta;
import com.lorradex.service.ATSKeep;

import java.util.function.Function;

import org.json.JSONObject;

@ClassMeta({0,1,1506,101})
@ATSKeep
public class RemotePlayerListenerStub
        implements Player.PlayerListener, Function {
    // Each constructor sets only one of these: handler drives the sending methods, and target
    // receives the calls that apply dispatches.
    public volatile Function handler;
    public volatile Player.PlayerListener target;

    public RemotePlayerListenerStub(Player.PlayerListener target) {
        super();
        this.target = target;
    }

    public RemotePlayerListenerStub(Function handler) {
        this.handler = handler;
    }

    // Key 0 must hold a non-null Integer, since it is unboxed for the switch. Slot 1 is the player
    // in every event; when present it must be a Function, and it is rebuilt as a PlayerProxy so
    // the target sees a Player. Other slots are cast back to the boxed types the senders stored,
    // for example Long for positions and Integer for sizes. Unknown opcodes do nothing, and every
    // case returns null.
    @Override
    public Object apply(Object o) {
        SparseArray map;
        map = (SparseArray) o;
        switch ((Integer)map.get(0)) {
            case 1:
                {
                    Object _1;
                    _1 = map.get(1);
                    if(_1 != null)
                        _1 =
                                new com.lorradex.player.PlayerProxy((Function)_1);
                    target.onReset(
                                    (Player)_1);
                }
                break;
            // Opcode 2, onProgress: slot 2 is the position as a Long, unboxed for the call, so a
            // null there throws on unboxing.
            case 2:
                {
                    Object _1;
                    Object _2;
                    _1 = map.get(1);
                    _2 = map.get(2);
                    if(_1 != null)
                        _1 =
                                new com.lorradex.player.PlayerProxy((Function)_1);
                    target.onProgress(
                                    (Player)_1,
                                    (Long)_2);
                }
                break;
            case 3:
                {
                    Object _1;
                    _1 = map.get(1);
                    if(_1 != null)
                        _1 =
                                new com.lorradex.player.PlayerProxy((Function)_1);
                    target.onStarted(
                                    (Player)_1);
                }
                break;
            // Opcode 4, onTrackChanged: slot 2 carries the settings as a Function. It is rebuilt
            // as a RemotePlayerSettingsStub whose handler is that Function, so the target's calls
            // on those settings travel back through it.
            case 4:
                {
                    Object _1;
                    Object _2;
                    _1 = map.get(1);
                    _2 = map.get(2);
                    if(_1 != null)
                        _1 =
                                new com.lorradex.player.PlayerProxy((Function)_1);
                    if(_2 != null)
                        _2 =
                                new com.lorradex.player.RemotePlayerSettingsStub((Function)_2);
                    target.onTrackChanged(
                                    (Player)_1,
                                    (PlayerSettings)_2);
                }
                break;
            // Opcode 5, onLoadingChanged: slot 2 holds the flag as a Boolean.
            case 5:
                {
                    Object _1;
                    Object _2;
                    _1 = map.get(1);
                    _2 = map.get(2);
                    if(_1 != null)
                        _1 =
                                new com.lorradex.player.PlayerProxy((Function)_1);
                    target.onLoadingChanged(
                                    (Player)_1,
                                    (Boolean)_2);
                }
                break;
            case 6:
                {
                    Object _1;
                    _1 = map.get(1);
                    if(_1 != null)
                        _1 =
                                new com.lorradex.player.PlayerProxy((Function)_1);
                    target.onCompleted(
                                    (Player)_1);
                }
                break;
            // Opcode 7, onVideoSizeChanged: slots 2 and 3 are width and height as Integers.
            case 7:
                {
                    Object _1;
                    Object _2;
                    Object _3;
                    _1 = map.get(1);
                    _2 = map.get(2);
                    _3 = map.get(3);
                    if(_1 != null)
                        _1 =
                                new com.lorradex.player.PlayerProxy((Function)_1);
                    target.onVideoSizeChanged(
                                    (Player)_1,
                                    (Integer)_2,
                                    (Integer)_3);
                }
                break;
            // Opcode 8 adds the rotation in slot 4 to the width and height used by opcode 7.
            case 8:
                {
                    Object _1;
                    Object _2;
                    Object _3;
                    Object _4;
                    _1 = map.get(1);
                    _2 = map.get(2);
                    _3 = map.get(3);
                    _4 = map.get(4);
                    if(_1 != null)
                        _1 =
                                new com.lorradex.player.PlayerProxy((Function)_1);
                    target.onVideoSizeChangedWithRotation(
                                    (Player)_1,
                                    (Integer)_2,
                                    (Integer)_3,
                                    (Integer)_4);
                }
                break;
            // Opcode 9, onState: slot 2 is the state code as an Integer.
            case 9:
                {
                    Object _1;
                    Object _2;
                    _1 = map.get(1);
                    _2 = map.get(2);
                    if(_1 != null)
                        _1 =
                                new com.lorradex.player.PlayerProxy((Function)_1);
                    target.onState(
                                    (Player)_1,
                                    (Integer)_2);
                }
                break;
            // Opcode 10, onError: slot 2 is the error code as an Integer.
            case 10:
                {
                    Object _1;
                    Object _2;
                    _1 = map.get(1);
                    _2 = map.get(2);
                    if(_1 != null)
                        _1 =
                                new com.lorradex.player.PlayerProxy((Function)_1);
                    target.onError(
                                    (Player)_1,
                                    (Integer)_2);
                }
                break;
            // Opcode 11, onSeekRange: slots 2 and 3 are start and duration as Longs, matching what
            // the sending onSeekRange packs.
            case 11:
                {
                    Object _1;
                    Object _2;
                    Object _3;
                    _1 = map.get(1);
                    _2 = map.get(2);
                    _3 = map.get(3);
                    if(_1 != null)
                        _1 =
                                new com.lorradex.player.PlayerProxy((Function)_1);
                    target.onSeekRange(
                                    (Player)_1,
                                    (Long)_2,
                                    (Long)_3);
                }
                break;
            // Opcode 12, onMetadata: slot 2 is the JSONObject and slot 3 the text. Both pass
            // through unchanged and may be null.
            case 12:
                {
                    Object _1;
                    Object _2;
                    Object _3;
                    _1 = map.get(1);
                    _2 = map.get(2);
                    _3 = map.get(3);
                    if(_1 != null)
                        _1 =
                                new com.lorradex.player.PlayerProxy((Function)_1);
                    target.onMetadata(
                                    (Player)_1,
                                    (JSONObject)_2,
                                    (String)_3);
                }
                break;
            // Opcodes 13 to 15 (paused, stopped, released) carry only the player, like opcodes 1,
            // 3 and 6.
            case 13:
                {
                    Object _1;
                    _1 = map.get(1);
                    if(_1 != null)
                        _1 =
                                new com.lorradex.player.PlayerProxy((Function)_1);
                    target.onPaused(
                                    (Player)_1);
                }
                break;
            case 14:
                {
                    Object _1;
                    _1 = map.get(1);
                    if(_1 != null)
                        _1 =
                                new com.lorradex.player.PlayerProxy((Function)_1);
                    target.onStopped(
                                    (Player)_1);
                }
                break;
            case 15:
                {
                    Object _1;
                    _1 = map.get(1);
                    if(_1 != null)
                        _1 =
                                new com.lorradex.player.PlayerProxy((Function)_1);
                    target.onReleased(
                                    (Player)_1);
                }
                break;
        }
        return null;
    }

    // Hashing and equality follow the handler if set, else the target, so a stub is looked up
    // under the same hash as the object it wraps.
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

    // Each sender below calls handler.apply without a check, so it needs the handler constructor.
    // The player, if non-null, is wrapped in a PlayerProxy before packing. Primitives are
    // autoboxed by SparseArray.put, so a width of 1920 travels as Integer 1920 in slot 2 and case
    // 7 unboxes it back.
    @Override
    public void onVideoSizeChanged(Player player, int width, int height) {
        SparseArray map;
        map = new SparseArray();
        map.put(0,7);
        if(player != null)
            player = new com.lorradex.player.PlayerProxy(player);
        map.put(1, player);
        map.put(2, width);
        map.put(3, height);
        handler.apply(map);
    }

    // Opcode 8 uses four slots; the receiver reads values by key, so slot 4 must hold the rotation
    // whatever order the puts run in.
    @Override
    public void onVideoSizeChangedWithRotation(Player player, int width, int height, int rotation) {
        SparseArray map;
        map = new SparseArray();
        map.put(0,8);
        if(player != null)
            player = new com.lorradex.player.PlayerProxy(player);
        map.put(1, player);
        map.put(2, width);
        map.put(3, height);
        map.put(4, rotation);
        handler.apply(map);
    }

    // The JSON and the text go into slots 2 and 3 as they are, without any wrapping.
    @Override
    public void onMetadata(Player player, JSONObject json, String text) {
        SparseArray map;
        map = new SparseArray();
        map.put(0,12);
        if(player != null)
            player = new com.lorradex.player.PlayerProxy(player);
        map.put(1, player);
        map.put(2, json);
        map.put(3, text);
        handler.apply(map);
    }

    // The error code is boxed to Integer in slot 2 for case 10.
    @Override
    public void onError(Player player, int code) {
        SparseArray map;
        map = new SparseArray();
        map.put(0,10);
        if(player != null)
            player = new com.lorradex.player.PlayerProxy(player);
        map.put(1, player);
        map.put(2, code);
        handler.apply(map);
    }

    // Non-null settings are wrapped in a RemotePlayerSettingsStub built around the real settings.
    // The receiver casts that object to Function and calls back through it.
    @Override
    public void onTrackChanged(Player player, PlayerSettings settings) {
        SparseArray map;
        map = new SparseArray();
        map.put(0,4);
        if(player != null)
            player = new com.lorradex.player.PlayerProxy(player);
        map.put(1, player);
        if(settings != null)
            settings = new com.lorradex.player.RemotePlayerSettingsStub(settings);
        map.put(2, settings);
        handler.apply(map);
    }

    // start and duration are autoboxed to Long, the type case 11 casts to; putting them as int
    // values would make that cast fail.
    @Override
    public void onSeekRange(Player player, long start, long duration) {
        SparseArray map;
        map = new SparseArray();
        map.put(0,11);
        if(player != null)
            player = new com.lorradex.player.PlayerProxy(player);
        map.put(1, player);
        map.put(2, start);
        map.put(3, duration);
        handler.apply(map);
    }

    // loading is boxed to Boolean, which is what case 5 casts to.
    @Override
    public void onLoadingChanged(Player player, boolean loading) {
        SparseArray map;
        map = new SparseArray();
        map.put(0,5);
        if(player != null)
            player = new com.lorradex.player.PlayerProxy(player);
        map.put(1, player);
        map.put(2, loading);
        handler.apply(map);
    }

    // Opcode 1; like the other single-argument events (3, 6, 13, 14, 15), only slot 1 is filled.
    @Override
    public void onReset(Player player) {
        SparseArray map;
        map = new SparseArray();
        map.put(0,1);
        if(player != null)
            player = new com.lorradex.player.PlayerProxy(player);
        map.put(1, player);
        handler.apply(map);
    }

    // The state code is boxed to Integer in slot 2 for case 9.
    @Override
    public void onState(Player player, int state) {
        SparseArray map;
        map = new SparseArray();
        map.put(0,9);
        if(player != null)
            player = new com.lorradex.player.PlayerProxy(player);
        map.put(1, player);
        map.put(2, state);
        handler.apply(map);
    }

    // pos is boxed to Long so case 2 can unbox it back to long.
    @Override
    public void onProgress(Player player, long pos) {
        SparseArray map;
        map = new SparseArray();
        map.put(0,2);
        if(player != null)
            player = new com.lorradex.player.PlayerProxy(player);
        map.put(1, player);
        map.put(2, pos);
        handler.apply(map);
    }

    @Override
    public void onStarted(Player player) {
        SparseArray map;
        map = new SparseArray();
        map.put(0,3);
        if(player != null)
            player = new com.lorradex.player.PlayerProxy(player);
        map.put(1, player);
        handler.apply(map);
    }

    @Override
    public void onCompleted(Player player) {
        SparseArray map;
        map = new SparseArray();
        map.put(0,6);
        if(player != null)
            player = new com.lorradex.player.PlayerProxy(player);
        map.put(1, player);
        handler.apply(map);
    }

    @Override
    public void onPaused(Player player) {
        SparseArray map;
        map = new SparseArray();
        map.put(0,13);
        if(player != null)
            player = new com.lorradex.player.PlayerProxy(player);
        map.put(1, player);
        handler.apply(map);
    }

    @Override
    public void onStopped(Player player) {
        SparseArray map;
        map = new SparseArray();
        map.put(0,14);
        if(player != null)
            player = new com.lorradex.player.PlayerProxy(player);
        map.put(1, player);
        handler.apply(map);
    }

    @Override
    public void onReleased(Player player) {
        SparseArray map;
        map = new SparseArray();
        map.put(0,15);
        if(player != null)
            player = new com.lorradex.player.PlayerProxy(player);
        map.put(1, player);
        handler.apply(map);
    }
}
