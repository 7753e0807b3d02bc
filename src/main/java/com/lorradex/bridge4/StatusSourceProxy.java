/*
 * Bridges AppProcess calls across a Function channel in both directions, like the device proxy.
 * isReady, getValue and isMainProcess each call the remote AppProcess if it is set, or else send
 * codes 1 to 3 at key 0 of a SparseArray to the delegate Function. apply decodes those codes, plus
 * the control codes -5 and -4, on the receiving side.
 */
package com.lorradex.bridge4;

import android.util.SparseArray;

import com.lorradex.service.ATSKeep;
import com.lorradex.meta.ClassMeta;

import java.util.function.Function;

// 通过 Function 通道转发接口调用：SparseArray 键 0 为方法编号，其后为参数
@ATSKeep
@ClassMeta(codes = {0,1,1941,13})
public class StatusSourceProxy  implements AppProcess, Function {


    // Preferred target for all three methods; volatile so that apply's -4 clear is seen by later
    // calls on other threads.
    public volatile AppProcess remote;
    // Channel used while remote is null; hashCode and equals check it first.
    public volatile Function delegate;


    public StatusSourceProxy( AppProcess target) {
        this.remote = target;
    }


    public  StatusSourceProxy(Function channel) {
        this.delegate = channel;
    }

    @Override
    public Object apply(Object obj) {
        SparseArray m = (SparseArray) obj;

        // Key 0 must hold a non-null Integer. Codes other than -5, -4, 1, 2 and 3 return null.
        switch ((int)m.get(0)) {

            // -5：返回当前实现
            case -5:{
                // Hands back remote if it is set, or else the channel; the result is null only
                // when both are null.
                return remote != null ? remote : delegate;
            }
            // -4：切换为新的 Function 通道
            case -4:{
                Function newProxy = (Function) m.get(1);
                if (newProxy != null) {
                    this.delegate = newProxy;
                    // Cleared so isReady, getValue and isMainProcess stop taking the remote branch
                    // and use the new channel.
                    this.remote = null;
                }
                return null;
            }

            case 1: {
                return this.isReady();
            }

            case 2: {
                return this.getValue();
            }

            case 3: {
                return this.isMainProcess();
            }

            default:
                return null;

        }
    }


    @Override
    public int hashCode() {
        if(this.delegate != null) return this.delegate.hashCode();
        if(this.remote != null) return this.remote.hashCode();
        return super.hashCode();
    }

    // Equal to anything that equals the wrapped delegate or remote, in that order; a proxy
    // therefore equals its own channel.
    @Override
    public boolean equals(Object o) {
        if (o == null) { return false; }
        if(this.delegate != null) return o.equals(this.delegate);
        if(this.remote != null) return o.equals(this.remote);
        return super.equals(o);
    }


    @Override
    public boolean isReady() {
        // Read once into a local so the check and the call use one reference even if -4 clears the
        // field.
        AppProcess remote = this.remote;
        if(remote != null){
            return remote.isReady();
        }

        SparseArray m = new SparseArray();
        m.put(0,1);



        Object r = this.delegate.apply(m);

        // (boolean) unboxes a Boolean reply; a null reply gives false, and a non-Boolean reply
        // throws ClassCastException.
        return r != null ? (boolean) r : false;
    }
    @Override
    public String getValue() {
        AppProcess remote = this.remote;
        if(remote != null){
            return remote.getValue();
        }

        SparseArray m = new SparseArray();
        m.put(0,2);



        // A String reply is returned as is, and a null reply stays null.
        return (String) this.delegate.apply(m);
    }
    @Override
    public boolean isMainProcess() {
        AppProcess remote = this.remote;
        if(remote != null){
            return remote.isMainProcess();
        }

        SparseArray m = new SparseArray();
        m.put(0,3);



        Object r = this.delegate.apply(m);

        // Same rule as isReady: a null reply reads as false.
        return r != null ? (boolean) r : false;
    }
}
