/*
 * Carries Reporter calls across a Function-based boundary in both directions. Built around a local
 * Reporter, apply reads a SparseArray whose key 0 holds a command number and keys 1 to 3 hold the
 * arguments, then calls the matching Reporter method. Built around a remote Function, each
 * Reporter method packs its arguments into such an array and hands it to that Function's apply.
 * Both sides must agree on the numbers: 1 logEvent, 2 format, 3 report, 4 track, 5 log, 6 toJson.
 * Each constructor sets just one field, so an instance serves only the direction it was built for.
 */
package com.lorradex.player;

import android.util.SparseArray;

import com.lorradex.meta.ClassMeta;
import com.lorradex.service.ATSKeep;

import java.util.function.Function;

import org.json.JSONObject;

@ClassMeta(value = {0,1,1506,110,})
@ATSKeep()
public class MediaSourceProxy implements Reporter,Function{

    // Set only by the Function constructor; all six Reporter methods below send their calls
    // through it.
    public volatile Function remote;
    // Set only by the Reporter constructor; apply forwards each decoded call to it.
    public volatile Reporter source;

    public MediaSourceProxy(Reporter source){
        this.source = source;
    }

    public MediaSourceProxy(Function remote){
        this.remote = remote;
    }

    @Override
    public  Object apply(Object arg){
        SparseArray args = (SparseArray) arg;
        // Key 0 must hold a boxed Integer command number. A number with no case, such as 7,
        // reaches default and yields null.
        int  ci = (int) args.get(0);
        Object result;
        switch(ci){
            case 1:
                var eventType = args.get(1);
                source.logEvent((String) eventType);
                result = null;
                break;
            case 2:
                var event = args.get(1);
                result = source.format((String) event);
                break;
            case 3:
                var duration = args.get(1);
                var profile = args.get(2);
                // Slot 2 holds the callback as a Function. It is wrapped so the local source gets
                // a Profile; a null stays null.
                if(profile!=null){
                    profile = new ObjectBridge((Function) profile);
                }
                source.report((long) duration,(Profile) profile);
                result = null;
                break;
            case 4:
                var trackedEvent = args.get(1);
                source.track((String) trackedEvent);
                result = null;
                break;
            case 5:
                var level = args.get(1);
                var code = args.get(2);
                var message = args.get(3);
                // Level and code must arrive as boxed Integers to pass the (int) casts.
                source.log((int) level,(int) code,(String) message);
                result = null;
                break;
            case 6:
                result = source.toJson();
                break;
            default:
                result = null;
        }
        return result;
    }

    @Override
    public int hashCode () {
        // Hashes as the wrapped object, remote first, so a proxy and its target share a hash.
        if (remote != null) return remote.hashCode();
        if (source != null) return source.hashCode();
        return super.hashCode();
    }

    @Override
    public boolean equals (Object b1) {
        if (b1==null) return false;
        // Compares the argument against the wrapped target. For two proxies p1 and p2 around the
        // same Function R, p1.equals(p2) runs p2.equals(R), which runs R.equals(R) and gives true.
        if (remote != null) return b1.equals(remote);
        if (source != null) return b1.equals(source);
        return super.equals(b1);
    }

    @Override
    public String format(String param){
        var args = new SparseArray();
        args.put(0,2);
        args.put(1,param);
        var result = (String) remote.apply(args);
        return result;
    }

    @Override
    public void log(int level,int code,String message){
        var args = new SparseArray();
        args.put(0,5);
        args.put(1,level);
        args.put(2,code);
        args.put(3,message);
        remote.apply(args);
    }

    @Override
    public void logEvent(String param){
        var args = new SparseArray();
        args.put(0,1);
        args.put(1,param);
        remote.apply(args);
    }

    @Override
    public void report(long duration,Profile profile){
        var args = new SparseArray();
        args.put(0,3);
        // Autoboxed to Long, which the (long) cast in case 3 on the receiving side needs.
        args.put(1,duration);
        // The outgoing Profile is wrapped before sending. Case 3 on the receiving side casts slot
        // 2 to Function and wraps it again, so each side works with a local Profile.
        if(profile!=null){profile = (Profile)new ObjectBridge(profile);}
        args.put(2,profile);
        remote.apply(args);
    }

    @Override
    public void track(String param){
        var args = new SparseArray();
        args.put(0,4);
        args.put(1,param);
        remote.apply(args);
    }

    @Override
    public JSONObject toJson(){
        var args = new SparseArray();
        args.put(0,6);
        // A null reply passes the cast and is returned as null.
        var result = (JSONObject) remote.apply(args);
        return result;
    }

}
