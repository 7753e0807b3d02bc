/*
 * Bridges DeviceProfile calls across a Function channel in both directions. Each interface method
 * first tries the remote DeviceProfile; if that is null it puts a method code at key 0 of a
 * SparseArray, plus any argument at key 1, and sends the array to the delegate Function. apply is
 * the receiving side: it decodes the same codes back into calls on this object, and handles two
 * control codes, -5 to hand back the current target and -4 to swap in a new channel and drop the
 * remote. Each constructor sets only one of the two fields, and every method needs at least one of
 * them non-null when it is called.
 */
package com.lorradex.bridge4;

import android.util.SparseArray;

import com.lorradex.service.ATSKeep;
import com.lorradex.meta.ClassMeta;
import com.lorradex.callback.Cursor2;
import com.lorradex.callback.Cursor2Adapter;

import java.util.function.Function;

// 通过 Function 通道转发接口调用：SparseArray 键 0 为方法编号，其后为参数
@ATSKeep
@ClassMeta(codes = {0,1,1941,984})
public class DeviceInfoProxy  implements DeviceProfile, Function {


    // Direct target: when non-null, every interface method calls it and never builds a message. It
    // is volatile so that a clear made by apply's -4 case on one thread is seen by getters running
    // later on another.
    public volatile DeviceProfile remote;
    // Channel used only while remote is null; it receives the SparseArray messages the getters
    // build. hashCode and equals check this field before remote.
    public volatile Function delegate;


    // Wraps a local implementation; delegate stays null until a -4 message installs a channel.
    public DeviceInfoProxy( DeviceProfile target) {
        this.remote = target;
    }


    // Wraps a channel; remote stays null, so every call is encoded and sent through channel.apply.
    public  DeviceInfoProxy(Function channel) {
        this.delegate = channel;
    }

    // obj must be a SparseArray whose key 0 holds a non-null Integer, or the cast or unboxing
    // throws. For example {0: 33, 1: true} runs getStatusCode(true) and returns its int boxed as
    // an Integer. Codes with no case, such as 2, 6 or 19, fall to default and return null.
    @Override
    public Object apply(Object obj) {
        SparseArray m = (SparseArray) obj;

        switch ((int)m.get(0)) {

            // -5：返回当前实现
            case -5:{
                // remote is preferred when both are set, the same order the getters use; the
                // result is null only when neither field is set.
                return remote != null ? remote : delegate;
            }
            // -4：切换为新的 Function 通道
            case -4:{
                // Key 1 must hold a Function or null; any other type throws ClassCastException
                // here.
                Function newProxy = (Function) m.get(1);
                // A null at key 1 leaves both fields as they were, so a -4 message without a
                // channel changes nothing and returns null.
                if (newProxy != null) {
                    this.delegate = newProxy;
                    // Clearing remote is what sends later calls down the channel, because every
                    // getter tries remote first.
                    this.remote = null;
                }
                return null;
            }

            // Each numbered case calls this object's own method, so a received message is served
            // by remote if it is set, or else encoded again and sent on through delegate.
            case 1: {
                return this.getAppId();
            }

            case 3: {
                // An int result returns boxed as an Integer; the int getters on the sending side
                // turn a null reply into 0.
                return this.getVersionCode();
            }

            case 4: {
                return this.getPackageName();
            }

            case 5: {
                return this.getChannel();
            }

            case 7: {
                return this.getDeviceId();
            }

            case 8: {
                return this.getOaid();
            }

            case 9: {
                return this.getImei();
            }

            case 10: {
                return this.getMacAddress();
            }

            case 11: {
                return this.getNetworkType();
            }

            case 12: {
                return this.getCarrier();
            }

            case 13: {
                return this.getLanguage();
            }

            case 14: {
                return this.getCountry();
            }

            case 15: {
                return this.getTimeZone();
            }

            case 16: {
                return this.getOsVersion();
            }

            case 17: {
                return this.getModel();
            }

            case 18: {
                return this.getBrand();
            }

            case 20: {
                return this.getManufacturer();
            }

            case 21: {
                return this.getResolution();
            }

            case 25: {
                return this.getUserAgent();
            }

            case 26: {
                return this.getSdkVersion();
            }

            case 29: {
                return this.getAbi();
            }

            case 30: {
                return this.getBuildId();
            }

            case 31: {
                return this.getBatteryLevel();
            }

            case 32: {
                return this.getSerial();
            }

            case 33: {
                // getStatusCode takes a primitive boolean, so a null at key 1 throws
                // NullPointerException when unboxed in the call. The sending side always boxes a
                // real value here, so its messages never carry null.
                Boolean include =  (Boolean) m.get(1);
                return this.getStatusCode(include);
            }

            case 34: {
                return this.getAuthToken();
            }

            case 35: {
                // Same unboxing rule as code 33: getPermissions takes a primitive, so key 1 must
                // be non-null.
                Boolean include =  (Boolean) m.get(1);
                return this.getPermissions(include);
            }

            case 36: {
                // describeFlag takes a Boolean, so a null at key 1 reaches it unchanged. This
                // matches the sending side, which may put null.
                Boolean flag =  (Boolean) m.get(1);
                return this.describeFlag(flag);
            }

            case 37: {
                // The cursor goes back in its Function form, the one getSettings wraps again on
                // the calling side. Null stays null.
                Cursor2 r = this.getSettings();
                return r != null ? new Cursor2Adapter(r) : null;
            }

            case 38: {
                // Codes 38 to 41 follow the pattern of code 36: the Boolean, null included, goes
                // straight to the method.
                Boolean flag =  (Boolean) m.get(1);
                return this.formatFlag(flag);
            }

            case 39: {
                Boolean flag =  (Boolean) m.get(1);
                return this.labelFlag(flag);
            }

            case 40: {
                Boolean flag =  (Boolean) m.get(1);
                return this.summarizeFlag(flag);
            }

            case 41: {
                Boolean flag =  (Boolean) m.get(1);
                return this.tagFlag(flag);
            }

            case 42: {
                // This is a direct cast to primitive boolean, so a missing or null key 1 throws
                // here, before describeState is reached.
                boolean include = (boolean) m.get(1);
                return this.describeState(include);
            }

            case 43: {
                return this.getRegion();
            }

            case 44: {
                return this.getUrl();
            }

            case 45: {
                return this.getBundleId();
            }

            case 46: {
                // Codes 46 to 48 return ints, boxed; the sending getters map a null reply to 0.
                return this.getLayerCount();
            }

            case 47: {
                return this.getLevel();
            }

            case 48: {
                return this.getVariant();
            }

            case 49: {
                return this.getLabel();
            }

            case 50: {
                return this.getAnnotation();
            }

            // Codes 2, 6, 19, 22 to 24, 27 and 28 have no case and land here.
            default:
                return null;

        }
    }


    // Hashes as the wrapped object, delegate first, so a proxy has the same hash as its channel.
    // With neither field set it uses the identity hash.
    @Override
    public int hashCode() {
        if(this.delegate != null) return this.delegate.hashCode();
        if(this.remote != null) return this.remote.hashCode();
        return super.hashCode();
    }

    // Asks o whether it equals the wrapped object, checking delegate first. Example: proxies a and
    // b on the same channel c give a.equals(b) → b.equals(c) → c.equals(c). A proxy also equals
    // its own channel, because a.equals(c) evaluates c.equals(c).
    @Override
    public boolean equals(Object o) {
        if (o == null) { return false; }
        if(this.delegate != null) return o.equals(this.delegate);
        if(this.remote != null) return o.equals(this.remote);
        return super.equals(o);
    }


    // Sending-side pattern shared by every interface method below: call remote if it is set, or
    // else send {0: code} through delegate and cast the reply to the declared type.
    @Override
    public String getAppId() {
        // The volatile field is read once into a local so that the null check and the call use the
        // same reference, even if a -4 message clears the field between them.
        DeviceProfile remote = this.remote;
        if(remote != null){
            return remote.getAppId();
        }

        // Key 0 carries the code that case 1 of apply maps back to getAppId. delegate must be
        // non-null here; only a constructor or a -4 message can set it.
        SparseArray m = new SparseArray();
        m.put(0,1);



        // A null reply returns null; a reply that is not a String throws ClassCastException.
        return (String) this.delegate.apply(m);
    }
    // The int getters differ only in the last step: a null reply, such as this class's default
    // case returns, reads as 0 instead of being unboxed.
    @Override
    public int getVersionCode() {
        DeviceProfile remote = this.remote;
        if(remote != null){
            return remote.getVersionCode();
        }

        SparseArray m = new SparseArray();
        m.put(0,3);



        Object r = this.delegate.apply(m);

        // (int) on an Object unboxes an Integer; a reply of another boxed type, such as a Long,
        // throws ClassCastException.
        return r != null ? (int) r : 0;
    }
    @Override
    public String getPackageName() {
        DeviceProfile remote = this.remote;
        if(remote != null){
            return remote.getPackageName();
        }

        SparseArray m = new SparseArray();
        m.put(0,4);



        return (String) this.delegate.apply(m);
    }
    @Override
    public String getChannel() {
        DeviceProfile remote = this.remote;
        if(remote != null){
            return remote.getChannel();
        }

        SparseArray m = new SparseArray();
        m.put(0,5);



        return (String) this.delegate.apply(m);
    }
    @Override
    public String getDeviceId() {
        DeviceProfile remote = this.remote;
        if(remote != null){
            return remote.getDeviceId();
        }

        SparseArray m = new SparseArray();
        m.put(0,7);



        return (String) this.delegate.apply(m);
    }
    @Override
    public String getOaid() {
        DeviceProfile remote = this.remote;
        if(remote != null){
            return remote.getOaid();
        }

        SparseArray m = new SparseArray();
        m.put(0,8);



        return (String) this.delegate.apply(m);
    }
    @Override
    public String getImei() {
        DeviceProfile remote = this.remote;
        if(remote != null){
            return remote.getImei();
        }

        SparseArray m = new SparseArray();
        m.put(0,9);



        return (String) this.delegate.apply(m);
    }
    @Override
    public String getMacAddress() {
        DeviceProfile remote = this.remote;
        if(remote != null){
            return remote.getMacAddress();
        }

        SparseArray m = new SparseArray();
        m.put(0,10);



        return (String) this.delegate.apply(m);
    }
    // int getter with code 11; a null reply returns 0.
    @Override
    public int getNetworkType() {
        DeviceProfile remote = this.remote;
        if(remote != null){
            return remote.getNetworkType();
        }

        SparseArray m = new SparseArray();
        m.put(0,11);



        Object r = this.delegate.apply(m);

        return r != null ? (int) r : 0;
    }
    @Override
    public String getCarrier() {
        DeviceProfile remote = this.remote;
        if(remote != null){
            return remote.getCarrier();
        }

        SparseArray m = new SparseArray();
        m.put(0,12);



        return (String) this.delegate.apply(m);
    }
    @Override
    public String getLanguage() {
        DeviceProfile remote = this.remote;
        if(remote != null){
            return remote.getLanguage();
        }

        SparseArray m = new SparseArray();
        m.put(0,13);



        return (String) this.delegate.apply(m);
    }
    @Override
    public String getCountry() {
        DeviceProfile remote = this.remote;
        if(remote != null){
            return remote.getCountry();
        }

        SparseArray m = new SparseArray();
        m.put(0,14);



        return (String) this.delegate.apply(m);
    }
    @Override
    public String getTimeZone() {
        DeviceProfile remote = this.remote;
        if(remote != null){
            return remote.getTimeZone();
        }

        SparseArray m = new SparseArray();
        m.put(0,15);



        return (String) this.delegate.apply(m);
    }
    @Override
    public String getOsVersion() {
        DeviceProfile remote = this.remote;
        if(remote != null){
            return remote.getOsVersion();
        }

        SparseArray m = new SparseArray();
        m.put(0,16);



        return (String) this.delegate.apply(m);
    }
    @Override
    public String getModel() {
        DeviceProfile remote = this.remote;
        if(remote != null){
            return remote.getModel();
        }

        SparseArray m = new SparseArray();
        m.put(0,17);



        return (String) this.delegate.apply(m);
    }
    @Override
    public String getBrand() {
        DeviceProfile remote = this.remote;
        if(remote != null){
            return remote.getBrand();
        }

        SparseArray m = new SparseArray();
        m.put(0,18);



        return (String) this.delegate.apply(m);
    }
    @Override
    public String getManufacturer() {
        DeviceProfile remote = this.remote;
        if(remote != null){
            return remote.getManufacturer();
        }

        SparseArray m = new SparseArray();
        // The code is 20, not 19: codes here must match apply's case labels exactly, gaps
        // included.
        m.put(0,20);



        return (String) this.delegate.apply(m);
    }
    @Override
    public String getResolution() {
        DeviceProfile remote = this.remote;
        if(remote != null){
            return remote.getResolution();
        }

        SparseArray m = new SparseArray();
        m.put(0,21);



        return (String) this.delegate.apply(m);
    }
    @Override
    public String getUserAgent() {
        DeviceProfile remote = this.remote;
        if(remote != null){
            return remote.getUserAgent();
        }

        SparseArray m = new SparseArray();
        m.put(0,25);



        return (String) this.delegate.apply(m);
    }
    @Override
    public String getSdkVersion() {
        DeviceProfile remote = this.remote;
        if(remote != null){
            return remote.getSdkVersion();
        }

        SparseArray m = new SparseArray();
        m.put(0,26);



        return (String) this.delegate.apply(m);
    }
    @Override
    public String getAbi() {
        DeviceProfile remote = this.remote;
        if(remote != null){
            return remote.getAbi();
        }

        SparseArray m = new SparseArray();
        m.put(0,29);



        return (String) this.delegate.apply(m);
    }
    @Override
    public String getBuildId() {
        DeviceProfile remote = this.remote;
        if(remote != null){
            return remote.getBuildId();
        }

        SparseArray m = new SparseArray();
        m.put(0,30);



        return (String) this.delegate.apply(m);
    }
    // A null reply and a real reply of 0 both return 0.
    @Override
    public int getBatteryLevel() {
        DeviceProfile remote = this.remote;
        if(remote != null){
            return remote.getBatteryLevel();
        }

        SparseArray m = new SparseArray();
        m.put(0,31);



        Object r = this.delegate.apply(m);

        return r != null ? (int) r : 0;
    }
    @Override
    public String getSerial() {
        DeviceProfile remote = this.remote;
        if(remote != null){
            return remote.getSerial();
        }

        SparseArray m = new SparseArray();
        m.put(0,32);



        return (String) this.delegate.apply(m);
    }
    // Argument-carrying pattern: the primitive is autoboxed at key 1, so the unboxing in case 33
    // never sees null from this sender.
    @Override
    public int getStatusCode(boolean include) {
        DeviceProfile remote = this.remote;
        if(remote != null){
            return remote.getStatusCode(include);
        }

        SparseArray m = new SparseArray();
        m.put(0,33);

        m.put(1,include);

        Object r = this.delegate.apply(m);

        return r != null ? (int) r : 0;
    }
    @Override
    public String getAuthToken() {
        DeviceProfile remote = this.remote;
        if(remote != null){
            return remote.getAuthToken();
        }

        SparseArray m = new SparseArray();
        m.put(0,34);



        return (String) this.delegate.apply(m);
    }
    // The reply must already be a String[]; the cast does no conversion, and a null reply returns
    // null.
    @Override
    public String[] getPermissions(boolean include) {
        DeviceProfile remote = this.remote;
        if(remote != null){
            return remote.getPermissions(include);
        }

        SparseArray m = new SparseArray();
        m.put(0,35);

        m.put(1,include);



        return (String[]) this.delegate.apply(m);
    }
    // The parameter is a Boolean, unlike getStatusCode's primitive, so null is a valid argument
    // and travels unchanged to case 36.
    @Override
    public String describeFlag(Boolean flag) {
        DeviceProfile remote = this.remote;
        if(remote != null){
            return remote.describeFlag(flag);
        }

        SparseArray m = new SparseArray();
        m.put(0,36);

        // A null flag is stored as is, and the receiver's get(1) returns null for it.
        m.put(1,flag);



        return (String) this.delegate.apply(m);
    }
    // The only method whose result is rewrapped on both ends: case 37 wraps the Cursor2 in
    // Cursor2Adapter before replying, and this method wraps the Function reply in a new
    // Cursor2Adapter.
    @Override
    public Cursor2 getSettings() {
        DeviceProfile remote = this.remote;
        if(remote != null){
            return remote.getSettings();
        }

        SparseArray m = new SparseArray();
        m.put(0,37);



        Object r = this.delegate.apply(m);

        // The channel returns the cursor as a Function, not a Cursor2, so it is wrapped in
        // Cursor2Adapter. A null reply stays null.
        if(r != null){
            r = new Cursor2Adapter((Function) r);
        }

        // The cast succeeds for the wrapped reply, so Cursor2Adapter must be a Cursor2; a null
        // reply casts to null.
        return (Cursor2) r;
    }
    // Same encoding as describeFlag with code 38; labelFlag, summarizeFlag and tagFlag differ from
    // it only in their codes 39 to 41.
    @Override
    public String formatFlag(Boolean flag) {
        DeviceProfile remote = this.remote;
        if(remote != null){
            return remote.formatFlag(flag);
        }

        SparseArray m = new SparseArray();
        m.put(0,38);

        m.put(1,flag);



        return (String) this.delegate.apply(m);
    }
    @Override
    public String labelFlag(Boolean flag) {
        DeviceProfile remote = this.remote;
        if(remote != null){
            return remote.labelFlag(flag);
        }

        SparseArray m = new SparseArray();
        m.put(0,39);

        m.put(1,flag);



        return (String) this.delegate.apply(m);
    }
    @Override
    public String summarizeFlag(Boolean flag) {
        DeviceProfile remote = this.remote;
        if(remote != null){
            return remote.summarizeFlag(flag);
        }

        SparseArray m = new SparseArray();
        m.put(0,40);

        m.put(1,flag);



        return (String) this.delegate.apply(m);
    }
    @Override
    public String tagFlag(Boolean flag) {
        DeviceProfile remote = this.remote;
        if(remote != null){
            return remote.tagFlag(flag);
        }

        SparseArray m = new SparseArray();
        m.put(0,41);

        m.put(1,flag);



        return (String) this.delegate.apply(m);
    }
    // The primitive boolean is boxed at key 1, and case 42 casts it straight back to boolean.
    @Override
    public String describeState(boolean include) {
        DeviceProfile remote = this.remote;
        if(remote != null){
            return remote.describeState(include);
        }

        SparseArray m = new SparseArray();
        m.put(0,42);

        m.put(1,include);



        return (String) this.delegate.apply(m);
    }
    // Codes 43 to 50 run without gaps, and each is a call with no argument.
    @Override
    public String getRegion() {
        DeviceProfile remote = this.remote;
        if(remote != null){
            return remote.getRegion();
        }

        SparseArray m = new SparseArray();
        m.put(0,43);



        return (String) this.delegate.apply(m);
    }
    @Override
    public String getUrl() {
        DeviceProfile remote = this.remote;
        if(remote != null){
            return remote.getUrl();
        }

        SparseArray m = new SparseArray();
        m.put(0,44);



        return (String) this.delegate.apply(m);
    }
    @Override
    public String getBundleId() {
        DeviceProfile remote = this.remote;
        if(remote != null){
            return remote.getBundleId();
        }

        SparseArray m = new SparseArray();
        m.put(0,45);



        return (String) this.delegate.apply(m);
    }
    // int getter with code 46; same null-to-0 rule as getVersionCode.
    @Override
    public int getLayerCount() {
        DeviceProfile remote = this.remote;
        if(remote != null){
            return remote.getLayerCount();
        }

        SparseArray m = new SparseArray();
        m.put(0,46);



        Object r = this.delegate.apply(m);

        return r != null ? (int) r : 0;
    }
    @Override
    public int getLevel() {
        DeviceProfile remote = this.remote;
        if(remote != null){
            return remote.getLevel();
        }

        SparseArray m = new SparseArray();
        m.put(0,47);



        Object r = this.delegate.apply(m);

        return r != null ? (int) r : 0;
    }
    @Override
    public int getVariant() {
        DeviceProfile remote = this.remote;
        if(remote != null){
            return remote.getVariant();
        }

        SparseArray m = new SparseArray();
        m.put(0,48);



        Object r = this.delegate.apply(m);

        return r != null ? (int) r : 0;
    }
    @Override
    public String getLabel() {
        DeviceProfile remote = this.remote;
        if(remote != null){
            return remote.getLabel();
        }

        SparseArray m = new SparseArray();
        m.put(0,49);



        return (String) this.delegate.apply(m);
    }
    // Code 50 is the highest in use. A new interface method needs a matching pair: a code here and
    // a case in apply.
    @Override
    public String getAnnotation() {
        DeviceProfile remote = this.remote;
        if(remote != null){
            return remote.getAnnotation();
        }

        SparseArray m = new SparseArray();
        m.put(0,50);



        return (String) this.delegate.apply(m);
    }
}
