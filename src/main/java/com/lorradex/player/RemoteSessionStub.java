/*
 * Carries Session calls across a Function channel as SparseArrays. The handler-built stub sends,
 * and the target-built stub receives and replies through the return value of apply. Opcodes are 1
 * setUser, 2 getUser, 3 getToken, 4 getRegion, 5 getSessionId, 6 clear, 7 accept and 8 getCost.
 * Profiles are wrapped in ObjectBridge on the sending side, and the receiver rebuilds another
 * ObjectBridge from the Function it gets.
 */
package com.lorradex.player;

import android.util.SparseArray;

import com.lorradex.meta.ClassMeta;
import com.lorradex.service.ATSKeep;

import java.util.function.Function;

@ClassMeta({0,1,1506,26})
@ATSKeep
public class RemoteSessionStub implements Session, Function {
    public volatile Function handler;
    public volatile Session target;

    public RemoteSessionStub(Session target) {
        super();
        this.target = target;
    }

    public RemoteSessionStub(Function handler) {
        this.handler = handler;
    }

    // Key 0 must be a non-null Integer. String getters return the target's value directly, and
    // accept and getCost return a boxed Boolean and Long that the senders unbox. setUser, clear
    // and unknown opcodes yield null.
    @Override
    public Object apply(Object o) {
        SparseArray map;
        map = (SparseArray) o;
        switch ((Integer)map.get(0)) {
            case 1:
                {
                    Object _1;
                    _1 = map.get(1);
                    target.setUser(
                                    (String)_1);
                }
                break;
            case 2:
                {
                    return target.getUser();
                }
            case 3:
                {
                    return target.getToken();
                }
            case 4:
                {
                    return target.getRegion();
                }
            case 5:
                {
                    return target.getSessionId();
                }
            case 6:
                {
                    target.clear();
                }
                break;
            // Opcodes 7 and 8 expect slot 1 to be a Function or null. A non-null one is rebuilt as
            // an ObjectBridge so the target receives a Profile.
            case 7:
                {
                    Object _1;
                    _1 = map.get(1);
                    if(_1 != null)
                        _1 =
                                new com.lorradex.player.ObjectBridge((Function)_1);
                    return target.accept((Profile)_1);
                }
            case 8:
                {
                    Object _1;
                    _1 = map.get(1);
                    if(_1 != null)
                        _1 =
                                new com.lorradex.player.ObjectBridge((Function)_1);
                    return target.getCost((Profile)_1);
                }
        }
        return null;
    }

    // Hashing and equality follow the handler if present, otherwise the target.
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

    // String replies are cast without a null check, so a null reply comes back as null.
    @Override
    public String getUser() {
        SparseArray map;
        map = new SparseArray();
        map.put(0,2);
        return (String)handler.apply(map);
    }

    @Override
    public String getToken() {
        SparseArray map;
        map = new SparseArray();
        map.put(0,3);
        return (String)handler.apply(map);
    }

    @Override
    public String getRegion() {
        SparseArray map;
        map = new SparseArray();
        map.put(0,4);
        return (String)handler.apply(map);
    }

    @Override
    public void setUser(String uid) {
        SparseArray map;
        map = new SparseArray();
        map.put(0,1);
        map.put(1, uid);
        handler.apply(map);
    }

    @Override
    public String getSessionId() {
        SparseArray map;
        map = new SparseArray();
        map.put(0,5);
        return (String)handler.apply(map);
    }

    // clear sends opcode 6 with no arguments and ignores the reply.
    @Override
    public void clear() {
        SparseArray map;
        map = new SparseArray();
        map.put(0,6);
        handler.apply(map);
    }

    // A null reply maps to false, so an unknown opcode never counts as accepted.
    @Override
    public boolean accept(Profile profile) {
        SparseArray map;
        map = new SparseArray();
        map.put(0,7);
        if(profile != null)
            profile = new com.lorradex.player.ObjectBridge(profile);
        map.put(1, profile);
        Object result;
        if((result=handler.apply(map)) != null)
        return (Boolean)result;
        return false;
    }

    // A null reply maps to 0L; a handler returning Long 250 gives a cost of 250.
    @Override
    public long getCost(Profile profile) {
        SparseArray map;
        map = new SparseArray();
        map.put(0,8);
        if(profile != null)
            profile = new com.lorradex.player.ObjectBridge(profile);
        map.put(1, profile);
        Object result;
        if((result=handler.apply(map)) != null)
        return (Long)result;
        return 0L;
    }
}
