/*
 * Turns each Settings call into a SparseArray message and turns such messages back into calls, so
 * that a caller can reach a Settings object only through a Function. When built with a dispatcher,
 * each interface method puts its operation code under key 0, adds the value under key 1 for
 * setters, passes the array to the dispatcher and unboxes the reply. When built with a target,
 * apply reads those keys, switches on the code, invokes the matching target method and returns the
 * result boxed, or null. If one bridge's dispatcher is a second bridge built around a target, each
 * call is carried through to that target.
 */
package com.lorradex.player;

import android.util.SparseArray;

import com.lorradex.meta.ClassMeta;
import com.lorradex.service.ATSKeep;

import java.util.function.Function;

import org.json.JSONObject;

/**
 * Bridges {@link Settings} calls either to a local target or through a dispatch function.
 * Each call is encoded as a SparseArray: key 0 holds the operation code, key 1 the argument.
 */
@ClassMeta(codes = {0, 1, 1506, 13})
@ATSKeep
public class HandleBridge implements Settings, Function {
    // Read by apply on every decoded call. It is volatile, so a target assigned on another thread
    // is seen by the next call without locking.
    public volatile Settings target;
    // Every Settings method on this class reads this field at call time, so reassigning it
    // redirects all later calls.
    public volatile Function dispatcher;

    // Decoding side: only apply uses this target, and this constructor leaves dispatcher null.
    public HandleBridge(Settings target) {
        this.target = target;
    }

    // Encoding side: each Settings method packs its call and hands it to this function, and target
    // stays null.
    public HandleBridge(Function dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    public String getRegion() {
        // Getters fill only key 0. A String reply is cast straight through, so a null reply stays
        // null instead of becoming a default the way primitive replies do.
        SparseArray args = new SparseArray();
        args.put(0, 26);
        return (String)dispatcher.apply(args);
    }

    @Override
    public long getDuration() {
        // Code 9 pairs with case 9 in apply, which returns target.getDuration() boxed as a Long.
        SparseArray args = new SparseArray();
        args.put(0, 9);
        Object r = dispatcher.apply(args);
        // A null reply, for example from a code apply has no case for, becomes 0L. Any other reply
        // must be exactly a Long, because casting an Object to long unboxes it and an Integer
        // would throw ClassCastException.
        return (r != null)? (long)r: 0L;
    }

    @Override
    public void setSlots(int slots) {
        // Setters add the value under key 1, where autoboxing stores an Integer that case 43 in
        // apply casts back to int. The dispatcher's reply is ignored.
        SparseArray args = new SparseArray();
        args.put(0, 43);
        args.put(1, slots);
        dispatcher.apply(args);
    }

    @Override
    public double getScale() {
        SparseArray args = new SparseArray();
        args.put(0, 13);
        Object r = dispatcher.apply(args);
        // The double arrives boxed as a Double, and 0D is returned when the dispatcher replies
        // null.
        return (r != null)? (double)r: 0D;
    }

    @Override
    public void setMode(int mode) {
        SparseArray args = new SparseArray();
        args.put(0, 2);
        args.put(1, mode);
        dispatcher.apply(args);
    }

    @Override
    public int getMaxLevel() {
        SparseArray args = new SparseArray();
        args.put(0, 39);
        Object r = dispatcher.apply(args);
        // Codes 39 and 40 form the max-level pair, and case 39 returns the int boxed, which this
        // cast unboxes.
        return (r != null)? (int)r: 0;
    }

    @Override
    public double getRatio() {
        SparseArray args = new SparseArray();
        args.put(0, 11);
        Object r = dispatcher.apply(args);
        return (r != null)? (double)r: 0D;
    }

    @Override
    public void setRegion(String region) {
        SparseArray args = new SparseArray();
        args.put(0, 27);
        args.put(1, region);
        dispatcher.apply(args);
    }

    @Override
    public int getSpeed() {
        SparseArray args = new SparseArray();
        args.put(0, 5);
        Object r = dispatcher.apply(args);
        return (r != null)? (int)r: 0;
    }

    @Override
    public void setAlpha(float alpha) {
        SparseArray args = new SparseArray();
        args.put(0, 16);
        // The float autoboxes to Float, which matches the (float) cast in case 16. A Double stored
        // here would make that cast throw.
        args.put(1, alpha);
        dispatcher.apply(args);
    }

    @Override
    public void setCaption(String caption) {
        SparseArray args = new SparseArray();
        args.put(0, 18);
        args.put(1, caption);
        dispatcher.apply(args);
    }

    @Override
    public void setBufferSize(int size) {
        SparseArray args = new SparseArray();
        args.put(0, 35);
        args.put(1, size);
        dispatcher.apply(args);
    }

    @Override
    public String getHost() {
        SparseArray args = new SparseArray();
        args.put(0, 20);
        return (String)dispatcher.apply(args);
    }

    @Override
    public void setQuality(int quality) {
        SparseArray args = new SparseArray();
        args.put(0, 8);
        args.put(1, quality);
        dispatcher.apply(args);
    }

    @Override
    public void setPath(String path) {
        SparseArray args = new SparseArray();
        args.put(0, 23);
        args.put(1, path);
        dispatcher.apply(args);
    }

    @Override
    public int getLayer() {
        SparseArray args = new SparseArray();
        args.put(0, 44);
        Object r = dispatcher.apply(args);
        return (r != null)? (int)r: 0;
    }

    @Override
    public int getMode() {
        SparseArray args = new SparseArray();
        args.put(0, 1);
        Object r = dispatcher.apply(args);
        return (r != null)? (int)r: 0;
    }

    @Override
    public void setRetries(int retries) {
        SparseArray args = new SparseArray();
        args.put(0, 31);
        args.put(1, retries);
        dispatcher.apply(args);
    }

    @Override
    public int[] getSlots() {
        SparseArray args = new SparseArray();
        args.put(0, 19);
        // The array is returned as the dispatcher gave it; no copy is made here and null passes
        // through.
        return (int[])dispatcher.apply(args);
    }

    @Override
    public float getAlpha() {
        SparseArray args = new SparseArray();
        args.put(0, 15);
        Object r = dispatcher.apply(args);
        return (r != null)? (float)r: 0F;
    }

    @Override
    public void setQuery(String query) {
        SparseArray args = new SparseArray();
        args.put(0, 25);
        args.put(1, query);
        dispatcher.apply(args);
    }

    @Override
    public int getQuality() {
        SparseArray args = new SparseArray();
        args.put(0, 7);
        Object r = dispatcher.apply(args);
        return (r != null)? (int)r: 0;
    }

    @Override
    public boolean isLoop() {
        SparseArray args = new SparseArray();
        args.put(0, 41);
        Object r = dispatcher.apply(args);
        // A null reply reads as false, and any other reply must be a Boolean.
        return (r != null)? (boolean)r: false;
    }

    @Override
    public String getPath() {
        SparseArray args = new SparseArray();
        args.put(0, 22);
        return (String)dispatcher.apply(args);
    }


    @Override
    public void setScale(double scale) {
        SparseArray args = new SparseArray();
        args.put(0, 14);
        // Key 1 holds a Double, which case 14 unboxes with a (double) cast.
        args.put(1, scale);
        dispatcher.apply(args);
    }

    @Override
    public String getToken() {
        SparseArray args = new SparseArray();
        args.put(0, 28);
        return (String)dispatcher.apply(args);
    }

    @Override
    public void setRatio(double ratio) {
        SparseArray args = new SparseArray();
        args.put(0, 12);
        args.put(1, ratio);
        dispatcher.apply(args);
    }

    @Override
    public void setMaxLevel(int level) {
        SparseArray args = new SparseArray();
        args.put(0, 40);
        args.put(1, level);
        dispatcher.apply(args);
    }

    @Override
    public int getBufferSize() {
        SparseArray args = new SparseArray();
        args.put(0, 34);
        Object r = dispatcher.apply(args);
        return (r != null)? (int)r: 0;
    }

    @Override
    public int getFlags() {
        SparseArray args = new SparseArray();
        args.put(0, 37);
        Object r = dispatcher.apply(args);
        return (r != null)? (int)r: 0;
    }

    @Override
    public int getRetries() {
        SparseArray args = new SparseArray();
        args.put(0, 30);
        Object r = dispatcher.apply(args);
        return (r != null)? (int)r: 0;
    }

    @Override
    public int getTimeout() {
        SparseArray args = new SparseArray();
        args.put(0, 32);
        Object r = dispatcher.apply(args);
        return (r != null)? (int)r: 0;
    }

    @Override
    public void setFlags(int flags) {
        SparseArray args = new SparseArray();
        args.put(0, 38);
        args.put(1, flags);
        dispatcher.apply(args);
    }

    @Override
    public void setVolume(int volume) {
        SparseArray args = new SparseArray();
        args.put(0, 4);
        args.put(1, volume);
        dispatcher.apply(args);
    }

    @Override
    public void setHost(String host) {
        SparseArray args = new SparseArray();
        args.put(0, 21);
        args.put(1, host);
        dispatcher.apply(args);
    }

    @Override
    public String getQuery() {
        SparseArray args = new SparseArray();
        args.put(0, 24);
        return (String)dispatcher.apply(args);
    }

    @Override
    public boolean isMuted() {
        SparseArray args = new SparseArray();
        args.put(0, 42);
        Object r = dispatcher.apply(args);
        return (r != null)? (boolean)r: false;
    }

    @Override
    public void setSpeed(int speed) {
        SparseArray args = new SparseArray();
        args.put(0, 6);
        args.put(1, speed);
        dispatcher.apply(args);
    }

    @Override
    public String getCaption() {
        SparseArray args = new SparseArray();
        args.put(0, 17);
        return (String)dispatcher.apply(args);
    }

    @Override
    public int getVolume() {
        SparseArray args = new SparseArray();
        args.put(0, 3);
        Object r = dispatcher.apply(args);
        return (r != null)? (int)r: 0;
    }

    @Override
    public void setDuration(long duration) {
        SparseArray args = new SparseArray();
        args.put(0, 10);
        // The long autoboxes to Long, which matches the (long) cast in case 10. An Integer stored
        // here would fail that cast.
        args.put(1, duration);
        dispatcher.apply(args);
    }

    @Override
    public JSONObject getExtras() {
        SparseArray args = new SparseArray();
        args.put(0, 36);
        // The reference comes back as the dispatcher returned it, so after a round trip through
        // apply it is the target's own JSONObject.
        return (JSONObject)dispatcher.apply(args);
    }

    @Override
    public void setToken(String token) {
        SparseArray args = new SparseArray();
        args.put(0, 29);
        args.put(1, token);
        dispatcher.apply(args);
    }

    @Override
    public void setTimeout(int timeout) {
        SparseArray args = new SparseArray();
        args.put(0, 33);
        args.put(1, timeout);
        dispatcher.apply(args);
    }

    @Override
    public Object apply(Object arg) {
        // The argument must be a SparseArray with an Integer under key 0. Any other type throws
        // ClassCastException, and a missing key 0 unboxes null and throws NullPointerException.
        SparseArray args = (SparseArray)arg;
        // Getter cases return the target's value, boxed when primitive. Setter cases read key 1,
        // call the target and break to the final return null. For example, an array holding 0→33
        // and 1→500 calls target.setTimeout(500) and yields null.
        switch ((Integer)args.get(0)) {
            case 32:
                return target.getTimeout();
            case 33:{
                // Key 1 must hold an Integer here, and a missing value unboxes null and throws
                // NullPointerException.
                int timeout = (int)args.get(1);
                target.setTimeout(timeout);
                break;
            }
            case 28:
                return target.getToken();
            case 29:{
                String token = (String)args.get(1);
                target.setToken(token);
                break;
            }
            case 36:
                return target.getExtras();
            case 3:
                return target.getVolume();
            case 4:{
                int volume = (int)args.get(1);
                target.setVolume(volume);
                break;
            }
            case 34:
                return target.getBufferSize();
            case 35:{
                int bufferSize = (int)args.get(1);
                target.setBufferSize(bufferSize);
                break;
            }
            case 30:
                return target.getRetries();
            case 31:{
                int retries = (int)args.get(1);
                target.setRetries(retries);
                break;
            }
            case 37:
                return target.getFlags();
            case 38:{
                int flags = (int)args.get(1);
                target.setFlags(flags);
                break;
            }
            case 5:
                return target.getSpeed();
            case 6:{
                int speed = (int)args.get(1);
                target.setSpeed(speed);
                break;
            }
            case 41:
                return target.isLoop();
            case 42:
                return target.isMuted();
            case 39:
                return target.getMaxLevel();
            case 40:{
                int maxLevel = (int)args.get(1);
                target.setMaxLevel(maxLevel);
                break;
            }
            case 1:
                return target.getMode();
            case 2:{
                int mode = (int)args.get(1);
                target.setMode(mode);
                break;
            }
            case 7:
                return target.getQuality();
            case 8:{
                int quality = (int)args.get(1);
                target.setQuality(quality);
                break;
            }
            case 9:
                return target.getDuration();
            case 10:{
                // The (long) cast needs a Long in key 1, which is what setDuration stores.
                long duration = (long)args.get(1);
                target.setDuration(duration);
                break;
            }
            case 11:
                return target.getRatio();
            case 12:{
                double ratio = (double)args.get(1);
                target.setRatio(ratio);
                break;
            }
            case 13:
                return target.getScale();
            case 14:{
                double scale = (double)args.get(1);
                target.setScale(scale);
                break;
            }
            case 15:
                return target.getAlpha();
            case 16:{
                // The (float) cast needs a Float, so a caller that stores a Double under key 1
                // gets ClassCastException.
                float alpha = (float)args.get(1);
                target.setAlpha(alpha);
                break;
            }
            case 17:
                return target.getCaption();
            case 18:{
                String caption = (String)args.get(1);
                target.setCaption(caption);
                break;
            }
            case 19:
                return target.getSlots();
            // Code 43 is the setter paired with getSlots' code 19, matching what setSlots sends.
            case 43:{
                int slots = (int)args.get(1);
                target.setSlots(slots);
                break;
            }
            case 20:
                return target.getHost();
            case 21:{
                String host = (String)args.get(1);
                target.setHost(host);
                break;
            }
            case 22:
                return target.getPath();
            case 23:{
                String path = (String)args.get(1);
                target.setPath(path);
                break;
            }
            case 24:
                return target.getQuery();
            case 25:{
                String query = (String)args.get(1);
                target.setQuery(query);
                break;
            }
            case 26:
                return target.getRegion();
            case 27:{
                String region = (String)args.get(1);
                target.setRegion(region);
                break;
            }
            case 44:
                return target.getLayer();
        }
        // Reached by every setter case after break and by any code without a case. An unknown
        // operation therefore does nothing and yields null, which the encoding getters turn into
        // zero, false or null.
        return null;
    }

    @Override
    public int hashCode() {
        // Hashes as the dispatcher when one is set, otherwise as the target, and falls back to
        // identity hashing only when both are null.
        if(dispatcher != null){
            return dispatcher.hashCode();
        }
        if(target != null){
            return target.hashCode();
        }
        return super.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if(obj == null){
            return false;
        }
        if(dispatcher != null){
            // Asks obj whether it equals the dispatcher, so a bridge can match the object it
            // wraps. The comparison runs obj's equals, not the dispatcher's.
            return obj.equals(dispatcher);
        }
        if(target != null){
            return obj.equals(this.target);
        }
        // With neither field set, equality is by identity, as in Object.
        return super.equals(obj);
    }
}
