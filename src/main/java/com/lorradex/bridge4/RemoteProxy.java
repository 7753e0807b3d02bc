/*
 * Carries every ExtendedProfile call across a Function boundary, in both directions. Built on an
 * ExtendedProfile, each method calls that object directly, and apply turns an incoming SparseArray
 * back into the matching method call. Built on a Function, each method packs its opcode at key 0
 * and its one argument, if any, at key 1, then calls the Function and casts the result. Listener
 * and Cursor2 values are wrapped in adapters as they cross. The control opcodes -5 and -4 read or
 * replace the target, so both volatile fields may change through apply at any time.
 */
package com.lorradex.bridge4;

import android.util.SparseArray;

import com.lorradex.callback.Cursor2;
import com.lorradex.callback.Cursor2Adapter;
import com.lorradex.callback.Listener;
import com.lorradex.callback.ListenerAdapter;
import com.lorradex.meta.ClassMeta;
import com.lorradex.service.ATSKeep;

import java.util.Map;
import java.util.function.Function;

@ClassMeta(data = {0,1,1941,110})
@ATSKeep
public class RemoteProxy implements ExtendedProfile,Function {

    // Read again on every packed call, so a Function installed by opcode -4 takes effect on the
    // next call.
    public volatile Function function;
    // While non-null, every interface method delegates here and the Function is not consulted.
    // Only the ExtendedProfile constructor sets it, and opcode -4 clears it.
    public volatile ExtendedProfile remote;
    // Packing side: each call is encoded and sent to function.
    public RemoteProxy(Function function) {
        this.function = function;
    }
    // Direct side: each call goes to remote until -4 swaps in a Function. apply can serve packed
    // calls on remote's behalf.
    public RemoteProxy(ExtendedProfile remote) {
        this.remote = remote;
    }
    // Opcodes 1 to 49 follow the interface order; each outgoing method and its case in apply must
    // use the same number. Reference results are cast as they are, so a null from the Function
    // comes back as null.
    @Override
    public String getHostName(){
        // remote is copied into a local once, so the null check and the call use one reference
        // even if -4 clears the field in between. Every method below does the same.
        ExtendedProfile remote = this.remote;
        if(remote != null)return remote.getHostName();
        SparseArray p = new SparseArray();
        p.put(0, 1);
        // A Function that answers with anything other than a String makes this cast throw
        // ClassCastException.
        return (String) function.apply(p);
    }
    @Override
    public String getHostAddress(){
        ExtendedProfile remote = this.remote;
        if(remote != null)return remote.getHostAddress();
        SparseArray p = new SparseArray();
        p.put(0, 2);
        return (String) function.apply(p);
    }
    @Override
    public String getProxyHost(){
        ExtendedProfile remote = this.remote;
        if(remote != null)return remote.getProxyHost();
        SparseArray p = new SparseArray();
        p.put(0, 3);
        return (String) function.apply(p);
    }
    @Override
    public String getProxyPort(){
        ExtendedProfile remote = this.remote;
        if(remote != null)return remote.getProxyPort();
        SparseArray p = new SparseArray();
        p.put(0, 4);
        return (String) function.apply(p);
    }
    @Override
    public String getRealm(){
        ExtendedProfile remote = this.remote;
        if(remote != null)return remote.getRealm();
        SparseArray p = new SparseArray();
        p.put(0, 5);
        return (String) function.apply(p);
    }
    @Override
    public String getScheme(){
        ExtendedProfile remote = this.remote;
        if(remote != null)return remote.getScheme();
        SparseArray p = new SparseArray();
        p.put(0, 6);
        return (String) function.apply(p);
    }
    @Override
    public String getPath(){
        ExtendedProfile remote = this.remote;
        if(remote != null)return remote.getPath();
        SparseArray p = new SparseArray();
        p.put(0, 7);
        return (String) function.apply(p);
    }
    @Override
    public int getVersionNumber(){
        ExtendedProfile remote = this.remote;
        if(remote != null)return remote.getVersionNumber();
        SparseArray p = new SparseArray();
        p.put(0, 8);
        // On the receiving side, apply returns getVersionNumber's int boxed as an Integer, which
        // this cast unboxes. A handler value of 3 arrives as 3. A null result, such as from an
        // opcode the Function does not handle, gives 0.
        Object result = function.apply(p);
        if (result != null) return ((Integer) result);
        return 0;    
    }
    @Override
    public String getRegionCode(){
        ExtendedProfile remote = this.remote;
        if(remote != null)return remote.getRegionCode();
        SparseArray p = new SparseArray();
        p.put(0, 9);
        return (String) function.apply(p);
    }
    @Override
    public String getDialect(){
        ExtendedProfile remote = this.remote;
        if(remote != null)return remote.getDialect();
        SparseArray p = new SparseArray();
        p.put(0, 10);
        return (String) function.apply(p);
    }
    @Override
    public String getLocale(){
        ExtendedProfile remote = this.remote;
        if(remote != null)return remote.getLocale();
        SparseArray p = new SparseArray();
        p.put(0, 11);
        return (String) function.apply(p);
    }
    @Override
    public String getDomain(){
        ExtendedProfile remote = this.remote;
        if(remote != null)return remote.getDomain();
        SparseArray p = new SparseArray();
        p.put(0, 12);
        return (String) function.apply(p);
    }
    @Override
    public String getOrigin(){
        ExtendedProfile remote = this.remote;
        if(remote != null)return remote.getOrigin();
        SparseArray p = new SparseArray();
        p.put(0, 13);
        return (String) function.apply(p);
    }
    @Override
    public String getSignature(){
        ExtendedProfile remote = this.remote;
        if(remote != null)return remote.getSignature();
        SparseArray p = new SparseArray();
        p.put(0, 14);
        return (String) function.apply(p);
    }
    @Override
    public String getKeyId(){
        ExtendedProfile remote = this.remote;
        if(remote != null)return remote.getKeyId();
        SparseArray p = new SparseArray();
        p.put(0, 15);
        return (String) function.apply(p);
    }
    @Override
    public String getCycle(){
        ExtendedProfile remote = this.remote;
        if(remote != null)return remote.getCycle();
        SparseArray p = new SparseArray();
        p.put(0, 16);
        return (String) function.apply(p);
    }
    @Override
    public String getHash(){
        ExtendedProfile remote = this.remote;
        if(remote != null)return remote.getHash();
        SparseArray p = new SparseArray();
        p.put(0, 17);
        return (String) function.apply(p);
    }
    @Override
    public int getChecksum(){
        ExtendedProfile remote = this.remote;
        if(remote != null)return remote.getChecksum();
        SparseArray p = new SparseArray();
        p.put(0, 18);
        Object result = function.apply(p);
        // Unboxed the same way as getVersionNumber. An answer of type Long instead of Integer
        // would fail this cast.
        if (result != null) return ((Integer) result);
        return 0;    
    }
    @Override
    public int getFlagCode(boolean flag){
        ExtendedProfile remote = this.remote;
        if(remote != null)return remote.getFlagCode(flag);
        SparseArray p = new SparseArray();
        p.put(0, 19);
        // The primitive flag is stored boxed as a Boolean at key 1, where case 19 unboxes it
        // again.
        p.put(1, flag);
        Object result = function.apply(p);
        if (result != null) return ((Integer) result);
        return 0;    
    }
    @Override
    public String getFlagText(boolean flag){
        ExtendedProfile remote = this.remote;
        if(remote != null)return remote.getFlagText(flag);
        SparseArray p = new SparseArray();
        p.put(0, 20);
        p.put(1, flag);
        return (String) function.apply(p);
    }
    @Override
    public String[] getFlagList(boolean flag){
        ExtendedProfile remote = this.remote;
        if(remote != null)return remote.getFlagList(flag);
        SparseArray p = new SparseArray();
        p.put(0, 21);
        p.put(1, flag);
        // Any answer other than a String[] or null makes this cast throw.
        return (String[]) function.apply(p);
    }
    @Override
    public String describeBoxed(Boolean flag){
        ExtendedProfile remote = this.remote;
        if(remote != null)return remote.describeBoxed(flag);
        SparseArray p = new SparseArray();
        p.put(0, 22);
        // Unlike the primitive boolean methods, flag may be null here. It is stored as is, and
        // case 22 casts with Boolean rather than boolean, so null reaches the handler without a
        // NullPointerException.
        p.put(1, flag);
        return (String) function.apply(p);
    }
    @Override
    public Cursor2 getSettingsEntry(boolean flag){
        ExtendedProfile remote = this.remote;
        if(remote != null)return remote.getSettingsEntry(flag);
        SparseArray p = new SparseArray();
        p.put(0, 23);
        p.put(1, flag);
        Object r = function.apply(p);
        // The raw result must be a Function. It is wrapped in a Cursor2Adapter so callers get a
        // Cursor2, and the null check keeps a null answer from being wrapped.
        if(r != null) r = new Cursor2Adapter((Function) r);
        return (Cursor2) r; 
    }
    @Override
    public String formatBoxed(Boolean flag){
        ExtendedProfile remote = this.remote;
        if(remote != null)return remote.formatBoxed(flag);
        SparseArray p = new SparseArray();
        p.put(0, 24);
        p.put(1, flag);
        // Follows the same null-tolerant Boolean path as describeBoxed. Cases 24 to 27 all cast
        // key 1 with Boolean.
        return (String) function.apply(p);
    }
    @Override
    public String labelBoxed(Boolean flag){
        ExtendedProfile remote = this.remote;
        if(remote != null)return remote.labelBoxed(flag);
        SparseArray p = new SparseArray();
        p.put(0, 25);
        p.put(1, flag);
        return (String) function.apply(p);
    }
    @Override
    public String summarizeBoxed(Boolean flag){
        ExtendedProfile remote = this.remote;
        if(remote != null)return remote.summarizeBoxed(flag);
        SparseArray p = new SparseArray();
        p.put(0, 26);
        p.put(1, flag);
        return (String) function.apply(p);
    }
    @Override
    public String tagBoxed(Boolean flag){
        ExtendedProfile remote = this.remote;
        if(remote != null)return remote.tagBoxed(flag);
        SparseArray p = new SparseArray();
        p.put(0, 27);
        p.put(1, flag);
        return (String) function.apply(p);
    }
    @Override
    public String getAgent(){
        ExtendedProfile remote = this.remote;
        if(remote != null)return remote.getAgent();
        SparseArray p = new SparseArray();
        p.put(0, 28);
        return (String) function.apply(p);
    }
    @Override
    public int getAlgorithmId(){
        ExtendedProfile remote = this.remote;
        if(remote != null)return remote.getAlgorithmId();
        SparseArray p = new SparseArray();
        p.put(0, 29);
        Object result = function.apply(p);
        if (result != null) return ((Integer) result);
        return 0;    
    }
    @Override
    public int getBlockSize(){
        ExtendedProfile remote = this.remote;
        if(remote != null)return remote.getBlockSize();
        SparseArray p = new SparseArray();
        p.put(0, 30);
        Object result = function.apply(p);
        if (result != null) return ((Integer) result);
        return 0;    
    }
    @Override
    public int getBufferSize(){
        ExtendedProfile remote = this.remote;
        if(remote != null)return remote.getBufferSize();
        SparseArray p = new SparseArray();
        p.put(0, 31);
        Object result = function.apply(p);
        if (result != null) return ((Integer) result);
        return 0;    
    }
    @Override
    public String getChunkId(){
        ExtendedProfile remote = this.remote;
        if(remote != null)return remote.getChunkId();
        SparseArray p = new SparseArray();
        p.put(0, 32);
        return (String) function.apply(p);
    }
    @Override
    public String getMarker(){
        ExtendedProfile remote = this.remote;
        if(remote != null)return remote.getMarker();
        SparseArray p = new SparseArray();
        p.put(0, 33);
        return (String) function.apply(p);
    }
    @Override
    public String getNonce(){
        ExtendedProfile remote = this.remote;
        if(remote != null)return remote.getNonce();
        SparseArray p = new SparseArray();
        p.put(0, 34);
        return (String) function.apply(p);
    }
    @Override
    public String getSeal(){
        ExtendedProfile remote = this.remote;
        if(remote != null)return remote.getSeal();
        SparseArray p = new SparseArray();
        p.put(0, 35);
        return (String) function.apply(p);
    }
    @Override
    public int getTimestampCode(long timestamp){
        ExtendedProfile remote = this.remote;
        if(remote != null)return remote.getTimestampCode(timestamp);
        SparseArray p = new SparseArray();
        p.put(0, 36);
        // The long is stored boxed as a Long. Case 36 casts key 1 with (long), which needs a Long
        // there, so an array packed by hand with an Integer at key 1 throws ClassCastException.
        p.put(1, timestamp);
        Object result = function.apply(p);
        if (result != null) return ((Integer) result);
        return 0;    
    }
    @Override
    public void setSettingsHandler(Listener listener){
        ExtendedProfile remote = this.remote;
        if(remote != null){
            remote.setSettingsHandler(listener);
            return;
        }
        SparseArray p = new SparseArray();
        p.put(0, 37);
        // The caller's Listener is wrapped in a ListenerAdapter before packing, so the receiving
        // case 37 can cast key 1 to Function. A null listener is packed as null.
        if(listener != null) listener = new ListenerAdapter(listener);
        p.put(1, listener);
        // The Function's result is ignored, because a void call only needs the side effect.
        function.apply(p);
    }
    @Override
    public void attachSettingsHandler(Listener listener){
        ExtendedProfile remote = this.remote;
        if(remote != null){
            remote.attachSettingsHandler(listener);
            return;
        }
        SparseArray p = new SparseArray();
        p.put(0, 38);
        // Wraps the listener the same way as setSettingsHandler, under opcode 38.
        if(listener != null) listener = new ListenerAdapter(listener);
        p.put(1, listener);
        function.apply(p);
    }
    @Override
    public String getTraceId(){
        ExtendedProfile remote = this.remote;
        if(remote != null)return remote.getTraceId();
        SparseArray p = new SparseArray();
        p.put(0, 39);
        return (String) function.apply(p);
    }
    @Override
    public boolean isTracking(){
        ExtendedProfile remote = this.remote;
        if(remote != null)return remote.isTracking();
        SparseArray p = new SparseArray();
        p.put(0, 40);
        Object result = function.apply(p);
        // A null answer reads as false, so a Function that ignores opcode 40 makes this return
        // false.
        if (result != null) return ((Boolean) result);
        return false;    
    }
    @Override
    public float getScale(){
        ExtendedProfile remote = this.remote;
        if(remote != null)return remote.getScale();
        SparseArray p = new SparseArray();
        p.put(0, 41);
        Object result = function.apply(p);
        // The answer must be a Float; a Double or Integer answer throws here. Null gives 0.0f.
        if (result != null) return ((Float) result);
        return 0;    
    }
    @Override
    public Map getHeaders(boolean flag){
        ExtendedProfile remote = this.remote;
        if(remote != null)return remote.getHeaders(flag);
        SparseArray p = new SparseArray();
        p.put(0, 42);
        p.put(1, flag);
        // The raw Map is cast without checking its contents, so its key and value types are
        // whatever the answering side put in.
        return (Map) function.apply(p);
    }
    @Override
    public String getEntry(int code){
        ExtendedProfile remote = this.remote;
        if(remote != null)return remote.getEntry(code);
        SparseArray p = new SparseArray();
        p.put(0, 43);
        // code is boxed as an Integer at key 1 and unboxed again by case 43.
        p.put(1, code);
        return (String) function.apply(p);
    }
    @Override
    public String getSessionKey(){
        ExtendedProfile remote = this.remote;
        if(remote != null)return remote.getSessionKey();
        SparseArray p = new SparseArray();
        p.put(0, 44);
        return (String) function.apply(p);
    }
    @Override
    public String getInstallId(){
        ExtendedProfile remote = this.remote;
        if(remote != null)return remote.getInstallId();
        SparseArray p = new SparseArray();
        p.put(0, 45);
        return (String) function.apply(p);
    }
    @Override
    public long getInstallTime(){
        ExtendedProfile remote = this.remote;
        if(remote != null)return remote.getInstallTime();
        SparseArray p = new SparseArray();
        p.put(0, 46);
        Object result = function.apply(p);
        // Needs a Long result. An Integer answer fails the cast even for a small value, and null
        // gives 0L.
        if (result != null) return ((Long) result);
        return 0;    
    }
    @Override
    public boolean isFirstLaunch(){
        ExtendedProfile remote = this.remote;
        if(remote != null)return remote.isFirstLaunch();
        SparseArray p = new SparseArray();
        p.put(0, 47);
        Object result = function.apply(p);
        if (result != null) return ((Boolean) result);
        return false;    
    }
    @Override
    public boolean isDebuggable(){
        ExtendedProfile remote = this.remote;
        if(remote != null)return remote.isDebuggable();
        SparseArray p = new SparseArray();
        p.put(0, 48);
        Object result = function.apply(p);
        if (result != null) return ((Boolean) result);
        return false;    
    }
    @Override
    public boolean isIpv4Enabled(){
        ExtendedProfile remote = this.remote;
        if(remote != null)return remote.isIpv4Enabled();
        SparseArray p = new SparseArray();
        p.put(0, 49);
        Object result = function.apply(p);
        // As with isTracking, isFirstLaunch and isDebuggable, a null answer maps to false.
        if (result != null) return ((Boolean) result);
        return false;    
    }
    @Override
    public Object apply(Object input){
        // input must be a SparseArray whose key 0 holds an Integer. If key 0 is missing, unboxing
        // null throws NullPointerException.
        SparseArray p = (SparseArray) input;
        // Each case calls this object's own interface method. With remote set, the call reaches
        // the real ExtendedProfile; with only a Function set, it is packed and forwarded again.
        // Any opcode not listed falls through to return null.
        switch ((int) p.get(0)){
            case 1:{
                return getHostName();
            }
            case 2:{
                return getHostAddress();
            }
            case 3:{
                return getProxyHost();
            }
            case 4:{
                return getProxyPort();
            }
            case 5:{
                return getRealm();
            }
            case 6:{
                return getScheme();
            }
            case 7:{
                return getPath();
            }
            case 8:{
                // Primitive results are autoboxed here, an int as Integer, to match the (Integer)
                // cast on the sending side.
                return getVersionNumber();
            }
            case 9:{
                return getRegionCode();
            }
            case 10:{
                return getDialect();
            }
            case 11:{
                return getLocale();
            }
            case 12:{
                return getDomain();
            }
            case 13:{
                return getOrigin();
            }
            case 14:{
                return getSignature();
            }
            case 15:{
                return getKeyId();
            }
            case 16:{
                return getCycle();
            }
            case 17:{
                return getHash();
            }
            case 18:{
                return getChecksum();
            }
            case 19:{
                // The (boolean) cast needs a Boolean at key 1. A null there throws
                // NullPointerException, unlike the Boolean casts in cases 22 and 24 to 27.
                return getFlagCode((boolean) p.get(1));
            }
            case 20:{
                return getFlagText((boolean) p.get(1));
            }
            case 21:{
                return getFlagList((boolean) p.get(1));
            }
            case 22:{
                return describeBoxed((Boolean) p.get(1));
            }
            case 23:{
                // The cursor goes back in its Function form, the one getSettingsEntry wraps again
                // on the calling side. Null stays null.
                Cursor2 r = getSettingsEntry((boolean) p.get(1));
                return r != null ? new Cursor2Adapter(r) : null;
            }
            case 24:{
                return formatBoxed((Boolean) p.get(1));
            }
            case 25:{
                return labelBoxed((Boolean) p.get(1));
            }
            case 26:{
                return summarizeBoxed((Boolean) p.get(1));
            }
            case 27:{
                return tagBoxed((Boolean) p.get(1));
            }
            case 28:{
                return getAgent();
            }
            case 29:{
                return getAlgorithmId();
            }
            case 30:{
                return getBlockSize();
            }
            case 31:{
                return getBufferSize();
            }
            case 32:{
                return getChunkId();
            }
            case 33:{
                return getMarker();
            }
            case 34:{
                return getNonce();
            }
            case 35:{
                return getSeal();
            }
            case 36:{
                // Key 1 must hold a Long, which is how getTimestampCode packs it.
                return getTimestampCode((long) p.get(1));
            }
            case 37:{
                Object listener;
                listener = p.get(1);
                // The packed value arrives in its Function form. Wrapping it in a ListenerAdapter
                // turns it back into a Listener before it is handed on, and null passes through as
                // null.
                if(listener != null) listener = new ListenerAdapter((Function) listener);
                setSettingsHandler((Listener) listener);
                // Void calls break out and return null.
                break;
            }
            case 38:{
                Object listener;
                listener = p.get(1);
                if(listener != null) listener = new ListenerAdapter((Function) listener);
                attachSettingsHandler((Listener) listener);
                break;
            }
            case 39:{
                return getTraceId();
            }
            case 40:{
                return isTracking();
            }
            case 41:{
                // Returns a boxed Float, which matches the (Float) cast in getScale.
                return getScale();
            }
            case 42:{
                return getHeaders((boolean) p.get(1));
            }
            case 43:{
                return getEntry((int) p.get(1));
            }
            case 44:{
                return getSessionKey();
            }
            case 45:{
                return getInstallId();
            }
            case 46:{
                // Boxed as a Long, which matches getInstallTime's cast.
                return getInstallTime();
            }
            case 47:{
                return isFirstLaunch();
            }
            case 48:{
                return isDebuggable();
            }
            case 49:{
                return isIpv4Enabled();
            }
            case -5:{
                // Opcode -5 reports the current target, checking remote first, so a caller can
                // reach the object this proxy wraps.
                if(remote != null) return remote;
                return function;
            }
            case -4:{
                // Opcode -4 switches this proxy to a new Function. function is written before
                // remote is cleared, so a method that reads remote as null then sees the new
                // function. A null replacement, or a missing key 1, leaves both fields unchanged.
                Function replacement = (Function) p.get(1);
                if(replacement != null){
                    function = replacement;
                    remote = null;
                }
                break;
            }
        }
        return null;
    }
    @Override
    public int hashCode(){
        // The hash follows the wrapped target, Function first, so it equals the hash of the object
        // this proxy wraps.
        if(function != null) return function.hashCode();
        if(remote != null) return remote.hashCode();
        return super.hashCode();
    }
    @Override
    public boolean equals(Object other){
        if(other == null) return false;
        // The other object is asked to compare itself with the target. For two proxies a and b on
        // the same Function f, a.equals(b) calls b.equals(f), which calls f.equals(f).
        if(function != null) return other.equals(function);
        if(remote != null) return other.equals(remote);
        return super.equals(other);
    }
}
