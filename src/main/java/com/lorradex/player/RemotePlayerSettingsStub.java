/*
 * Carries PlayerSettings mode, level and tag calls across a Function channel as SparseArrays. A
 * stub built with a handler packs an opcode and an argument and sends them. A stub built with a
 * target runs the call in apply and returns any getter value as the Function result. Opcodes are 1
 * getMode, 2 setMode, 3 getLevel, 4 setLevel, 5 getTag and 6 setTag.
 */
package com.lorradex.player;

import android.util.SparseArray;

import com.lorradex.meta.ClassMeta;
import com.lorradex.service.ATSKeep;

import java.util.function.Function;

@ClassMeta({0,1,1506,5})
@ATSKeep
public class RemotePlayerSettingsStub implements PlayerSettings, Function{
    public volatile Function handler;
    public volatile PlayerSettings target;

    public RemotePlayerSettingsStub(PlayerSettings target) {
        super();
        this.target = target;
    }

    public RemotePlayerSettingsStub(Function handler) {
        this.handler = handler;
    }

    // Key 0 must be a non-null Integer. Getter opcodes return the target's value boxed, which the
    // sending getters cast or unbox. Setter opcodes and unknown opcodes return null.
    @Override
    public Object apply(Object o) {
        SparseArray map;
        map = (SparseArray) o;
        switch ((Integer)map.get(0)) {
            case 1:
                {
                    return target.getMode();
                }
            case 2:
                {
                    Object _1;
                    _1 = map.get(1);
                    target.setMode(
                                    (Integer)_1);
                }
                break;
            case 3:
                {
                    return target.getLevel();
                }
            case 4:
                {
                    Object _1;
                    _1 = map.get(1);
                    target.setLevel(
                                    (Integer)_1);
                }
                break;
            case 5:
                {
                    return target.getTag();
                }
            case 6:
                {
                    Object _1;
                    _1 = map.get(1);
                    target.setTag(
                                    (String)_1);
                }
                break;
        }
        return null;
    }

    // As in the other stubs, hashing and equality defer to the handler, then to the target.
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

    // setLevel and the other senders call handler.apply unchecked, so they only work on a stub
    // built with a handler.
    @Override
    public void setLevel(int levelIndex) {
        SparseArray map;
        map = new SparseArray();
        map.put(0,4);
        map.put(1, levelIndex);
        handler.apply(map);
    }

    // Unlike the int getters, a null reply here is returned as null.
    @Override
    public String getTag() {
        SparseArray map;
        map = new SparseArray();
        map.put(0,5);
        return (String)handler.apply(map);
    }

    @Override
    public void setMode(int mode) {
        SparseArray map;
        map = new SparseArray();
        map.put(0,2);
        map.put(1, mode);
        handler.apply(map);
    }

    @Override
    public void setTag(String tag) {
        SparseArray map;
        map = new SparseArray();
        map.put(0,6);
        map.put(1, tag);
        handler.apply(map);
    }

    // A null reply, as apply gives for an unknown opcode, becomes 0 instead of failing on
    // unboxing. A handler returning Integer 3 yields mode 3.
    @Override
    public int getMode() {
        SparseArray map;
        map = new SparseArray();
        map.put(0,1);
        Object result;
        if((result=handler.apply(map)) != null)
        return (Integer)result;
        return 0;
    }

    // Same null-to-0 rule as getMode, using opcode 3.
    @Override
    public int getLevel() {
        SparseArray map;
        map = new SparseArray();
        map.put(0,3);
        Object result;
        if((result=handler.apply(map)) != null)
        return (Integer)result;
        return 0;
    }
}
