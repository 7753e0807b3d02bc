/*
 * Two-way adapter for Preferences with the same layout as RemoteBridge. Each getter calls the
 * local target when one is present; otherwise it sends its command id, plus an argument for some
 * calls, through handler.apply and converts the reply. apply unpacks an incoming command and calls
 * the matching getter on this object. Primitive getters turn a null reply into 0 or false, and the
 * owner and policy objects cross as Functions wrapped in ClientBridge and ResponseBridge. Commands
 * -5 and -4 read or replace the delegate at run time, and id 27 is the one positive id answered
 * here by lookup instead of being forwarded.
 */
package com.lorradex.bridge4;

import android.util.SparseArray;

import com.lorradex.bridge3.ClientApi;
import com.lorradex.bridge3.ClientBridge;
import com.lorradex.bridge3.RecordInfo;
import com.lorradex.bridge3.ResponseBridge;
import com.lorradex.meta.ClassMeta;
import com.lorradex.service.ATSKeep;
import com.lorradex.service.ServiceLocator;

import java.util.Map;
import java.util.function.Function;

/**
 * Forwards calls to a local target, or encodes them as SparseArray messages
 * (slot 0 = command id) and passes them to a remote handler.
 */
@ClassMeta(value = {0, 1, 1941, 26})
@ATSKeep
public class RemoteSessionBridge implements Preferences, Function {
    // A constructor sets only one of these; volatile so that a switch made by command -4 is seen
    // by getters called on other threads.
    public volatile Preferences target;
    public volatile Function handler;

    public RemoteSessionBridge(Preferences target) {
        this.target = target;
    }

    // handler must be non-null here, since every getter falls back to handler.apply whenever
    // target is null.
    public RemoteSessionBridge(Function handler) {
        this.handler = handler;
    }

    @Override
    public Object apply(Object msg) {
        SparseArray map = (SparseArray) msg;
        int cmd = (Integer) map.get(0);
        // Ids start at 2, and any id without a case, including 1, returns null. Each id here must
        // match what the corresponding getter below sends; for example, isReadOnly sends 11 and
        // case 11 calls isReadOnly.
        switch (cmd) {
            // Returns whichever delegate is active, target when it is set.
            case -0x5:
                return target != null? target: handler;
            // Installs the Function from slot 1 as handler and drops target; a null Function
            // leaves both unchanged, and the call returns null either way.
            case -0x4:
                Function targetApply = (Function) map.get(1);
                if (targetApply != null) {
                    handler = targetApply;
                    target = null;
                }
                break;
            case 2:
                return getKey();
            case 3:
                return isEnabled();
            case 4:
                // Slot 1 holds the key; getValue returns its reply uncast, so any object type can
                // come back.
                return getValue((String) map.get(1));
            case 5:
                return getTitle();
            case 6:
                return isVisible();
            case 7:
                return getHint();
            case 8:
                return getSummary();
            case 9:
                return getOrder();
            case 10:
                return isRequired();
            case 11:
                return isReadOnly();
            case 12:
                return getIndices();
            // The owner and the policy go back in their Function form, the one getOwner and
            // getPolicy wrap again on the calling side. Null stays null.
            case 13:
                ClientApi owner = getOwner();
                return owner != null? new ClientBridge(owner): null;
            case 14:
                return getPriority();
            case 15:
                return getWeight();
            case 16:
                return getLimit();
            case 17:
                RecordInfo policy = getPolicy();
                return policy != null? new ResponseBridge(policy): null;
            case 18:
                return isCached();
            case 19:
                return getAttributes();
            case 20:
                // Slot 1 must hold a SparseArray, which is passed unchanged to the target or sent
                // on to the handler.
                applyState((SparseArray) map.get(1));
                return null;
            case 21:
                return getCategory();
            case 22:
                return getGroup();
            case 23:
                return getAlias();
            case 24:
                return getPattern();
            case 25:
                return isHidden();
            case 26:
                return getSuffix();
            case 27:
                // lookup is answered here through ServiceLocator.get with this bridge as the
                // second argument; it never goes to target or handler.
                return lookup((String) map.get(1));
            case 28:
                return getSdkVersion();
            case 29:
                return getDisplayName();
            case 30:
                return getPackageName();
            case 31:
                return getVersionCode();
            case 32:
                return isPlugin();
            case 33:
                return getDownloadChannel();
            case 34:
                return isCsj();
        }
        return null;
    }

    // Hashing and equality go to the active delegate, checking handler first, so two bridges
    // around the same delegate have the same hash code.
    @Override
    public int hashCode() {
        if (this.handler != null) {
            return handler.hashCode();
        }
        if (this.target != null) {
            return target.hashCode();
        }
        return super.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (this.handler != null) {
            return obj.equals(this.handler);
        }
        if (this.target != null) {
            return obj.equals(this.target);
        }
        return super.equals(obj);
    }

    @Override
    public ClientApi getOwner() {
        // target is read once into a local, so the check and the call use the same object even if
        // -4 clears the field in between; every getter below follows this pattern.
        Preferences target = this.target;
        if (target != null) {
            return target.getOwner();
        }
        SparseArray map = new SparseArray();
        map.put(0, 13);
        // A non-null reply must be a Function, as case 13 returns; any other type fails the cast
        // with ClassCastException.
        Object resp = this.handler.apply(map);
        return resp != null? new ClientBridge((Function) resp): null;
    }

    @Override
    public Map getAttributes() {
        Preferences target = this.target;
        if (target != null) {
            return target.getAttributes();
        }
        SparseArray map = new SparseArray();
        map.put(0, 19);
        // The reply is cast to Map and returned as the handler gave it; null passes through
        // unchanged.
        return (Map) this.handler.apply(map);
    }

    @Override
    public boolean isReadOnly() {
        Preferences target = this.target;
        if (target != null) {
            return target.isReadOnly();
        }
        SparseArray map = new SparseArray();
        map.put(0, 11);
        // A null reply becomes false and a reply that is not a Boolean throws ClassCastException;
        // every boolean getter in this class uses the same rule.
        Object resp = this.handler.apply(map);
        if (resp != null) {
            return (Boolean) resp;
        }
        return false;
    }

    @Override
    public boolean isHidden() {
        Preferences target = this.target;
        if (target != null) {
            return target.isHidden();
        }
        SparseArray map = new SparseArray();
        map.put(0, 25);
        Object resp = this.handler.apply(map);
        if (resp != null) {
            return (Boolean) resp;
        }
        return false;
    }

    @Override
    public boolean isEnabled() {
        Preferences target = this.target;
        if (target != null) {
            return target.isEnabled();
        }
        SparseArray map = new SparseArray();
        map.put(0, 3);
        Object resp = this.handler.apply(map);
        if (resp != null) {
            return (Boolean) resp;
        }
        return false;
    }

    @Override
    public int getLimit() {
        Preferences target = this.target;
        if (target != null) {
            return target.getLimit();
        }
        SparseArray map = new SparseArray();
        map.put(0, 16);
        // Integer replies are unboxed, so a reply of 5 gives 5 and a null reply gives 0; a missing
        // value therefore looks the same as a real 0, and getOrder, getPriority, getWeight and
        // getVersionCode behave the same way.
        Object resp = this.handler.apply(map);
        if (resp != null) {
            return (Integer) resp;
        }
        return 0;
    }

    @Override
    public String getCategory() {
        Preferences target = this.target;
        if (target != null) {
            return target.getCategory();
        }
        SparseArray map = new SparseArray();
        map.put(0, 21);
        return (String) this.handler.apply(map);
    }

    @Override
    public String getHint() {
        Preferences target = this.target;
        if (target != null) {
            return target.getHint();
        }
        SparseArray map = new SparseArray();
        map.put(0, 7);
        return (String) this.handler.apply(map);
    }

    // Not part of the forwarding protocol: it never reads target or handler, and apply reaches it
    // through id 27.
    public Object lookup(String name) {
        return ServiceLocator.get(name, this);
    }

    @Override
    public int getOrder() {
        Preferences target = this.target;
        if (target != null) {
            return target.getOrder();
        }
        SparseArray map = new SparseArray();
        map.put(0, 9);
        Object resp = this.handler.apply(map);
        if (resp != null) {
            return (Integer) resp;
        }
        return 0;
    }

    @Override
    public String getPattern() {
        Preferences target = this.target;
        if (target != null) {
            return target.getPattern();
        }
        SparseArray map = new SparseArray();
        map.put(0, 24);
        return (String) this.handler.apply(map);
    }

    @Override
    public int getPriority() {
        Preferences target = this.target;
        if (target != null) {
            return target.getPriority();
        }
        SparseArray map = new SparseArray();
        map.put(0, 14);
        Object resp = this.handler.apply(map);
        if (resp != null) {
            return (Integer) resp;
        }
        return 0;
    }

    @Override
    public int getWeight() {
        Preferences target = this.target;
        if (target != null) {
            return target.getWeight();
        }
        SparseArray map = new SparseArray();
        map.put(0, 15);
        Object resp = this.handler.apply(map);
        if (resp != null) {
            return (Integer) resp;
        }
        return 0;
    }

    @Override
    public String getTitle() {
        Preferences target = this.target;
        if (target != null) {
            return target.getTitle();
        }
        SparseArray map = new SparseArray();
        map.put(0, 5);
        return (String) this.handler.apply(map);
    }

    @Override
    public Object getValue(String key) {
        Preferences target = this.target;
        if (target != null) {
            return target.getValue(key);
        }
        SparseArray map = new SparseArray();
        // Among the sending methods, only getValue and applyState carry an argument, and in both
        // it goes in slot 1.
        map.put(0, 4);
        map.put(1, key);
        return this.handler.apply(map);
    }

    @Override
    public String getAlias() {
        Preferences target = this.target;
        if (target != null) {
            return target.getAlias();
        }
        SparseArray map = new SparseArray();
        map.put(0, 23);
        return (String) this.handler.apply(map);
    }

    @Override
    public boolean isRequired() {
        Preferences target = this.target;
        if (target != null) {
            return target.isRequired();
        }
        SparseArray map = new SparseArray();
        map.put(0, 10);
        Object resp = this.handler.apply(map);
        if (resp != null) {
            return (Boolean) resp;
        }
        return false;
    }

    @Override
    public String getSuffix() {
        Preferences target = this.target;
        if (target != null) {
            return target.getSuffix();
        }
        SparseArray map = new SparseArray();
        map.put(0, 26);
        return (String) this.handler.apply(map);
    }

    @Override
    public String getKey() {
        Preferences target = this.target;
        if (target != null) {
            return target.getKey();
        }
        SparseArray map = new SparseArray();
        map.put(0, 2);
        return (String) this.handler.apply(map);
    }

    @Override
    public boolean isVisible() {
        Preferences target = this.target;
        if (target != null) {
            return target.isVisible();
        }
        SparseArray map = new SparseArray();
        map.put(0, 6);
        Object resp = this.handler.apply(map);
        if (resp != null) {
            return (Boolean) resp;
        }
        return false;
    }

    @Override
    public void applyState(SparseArray extras) {
        Preferences target = this.target;
        if (target != null) {
            target.applyState(extras);
            return;
        }
        SparseArray map = new SparseArray();
        map.put(0, 20);
        // extras travels unchanged as the value of slot 1; case 20 on the receiving side casts it
        // back to SparseArray.
        map.put(1, extras);
        this.handler.apply(map);
    }

    @Override
    public boolean isCached() {
        Preferences target = this.target;
        if (target != null) {
            return target.isCached();
        }
        SparseArray map = new SparseArray();
        map.put(0, 18);
        Object resp = this.handler.apply(map);
        if (resp != null) {
            return (Boolean) resp;
        }
        return false;
    }

    @Override
    public RecordInfo getPolicy() {
        Preferences target = this.target;
        if (target != null) {
            return target.getPolicy();
        }
        SparseArray map = new SparseArray();
        map.put(0, 17);
        // A non-null reply is taken as the Function form of the policy that case 17 returns; null
        // stays null.
        Object resp = this.handler.apply(map);
        return resp != null? new ResponseBridge((Function) resp): null;
    }

    @Override
    public String getGroup() {
        Preferences target = this.target;
        if (target != null) {
            return target.getGroup();
        }
        SparseArray map = new SparseArray();
        map.put(0, 22);
        return (String) this.handler.apply(map);
    }

    @Override
    public int[] getIndices() {
        Preferences target = this.target;
        if (target != null) {
            return target.getIndices();
        }
        SparseArray map = new SparseArray();
        // Id 12 matches case 12 in apply; the reply is cast to int[], and a null reply is returned
        // as null.
        map.put(0, 12);
        return (int[]) this.handler.apply(map);
    }

    @Override
    public String getSummary() {
        Preferences target = this.target;
        if (target != null) {
            return target.getSummary();
        }
        SparseArray map = new SparseArray();
        map.put(0, 8);
        return (String) this.handler.apply(map);
    }

    @Override
    public String getSdkVersion() {
        Preferences target = this.target;
        if (target != null) {
            return target.getSdkVersion();
        }
        SparseArray map = new SparseArray();
        map.put(0, 28);
        return (String) this.handler.apply(map);
    }

    @Override
    public String getDisplayName() {
        Preferences target = this.target;
        if (target != null) {
            return target.getDisplayName();
        }
        SparseArray map = new SparseArray();
        map.put(0, 29);
        return (String) this.handler.apply(map);
    }

    @Override
    public String getPackageName() {
        Preferences target = this.target;
        if (target != null) {
            return target.getPackageName();
        }
        SparseArray map = new SparseArray();
        map.put(0, 30);
        return (String) this.handler.apply(map);
    }

    @Override
    public int getVersionCode() {
        Preferences target = this.target;
        if (target != null) {
            return target.getVersionCode();
        }
        SparseArray map = new SparseArray();
        map.put(0, 31);
        // For example, a handler replying with Integer 42 gives version code 42, and a null reply
        // gives 0.
        Object resp = this.handler.apply(map);
        if (resp != null) {
            return (Integer) resp;
        }
        return 0;
    }

    @Override
    public boolean isPlugin() {
        Preferences target = this.target;
        if (target != null) {
            return target.isPlugin();
        }
        SparseArray map = new SparseArray();
        map.put(0, 32);
        Object resp = this.handler.apply(map);
        if (resp != null) {
            return (Boolean) resp;
        }
        return false;
    }

    @Override
    public String getDownloadChannel() {
        Preferences target = this.target;
        if (target != null) {
            return target.getDownloadChannel();
        }
        SparseArray map = new SparseArray();
        map.put(0, 33);
        return (String) this.handler.apply(map);
    }

    @Override
    public boolean isCsj() {
        Preferences target = this.target;
        if (target != null) {
            return target.isCsj();
        }
        SparseArray map = new SparseArray();
        // 34 is the highest id in use; a new operation needs its own id both here in its getter
        // and as a case in apply.
        map.put(0, 34);
        Object resp = this.handler.apply(map);
        if (resp != null) {
            return (Boolean) resp;
        }
        return false;
    }
}
