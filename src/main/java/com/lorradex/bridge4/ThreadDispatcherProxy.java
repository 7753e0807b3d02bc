/*
 * Bridges ThreadDispatcher calls across a Function channel in both directions. Each method calls
 * the remote ThreadDispatcher if it is set, or else puts its code at key 0 and its arguments at
 * keys 1 and 2 of a SparseArray and sends that to the delegate. apply on the receiving side
 * decodes codes 1 to 17, plus the control codes -5 and -4, back into calls on this object.
 * Executors, Handlers, Runnables and JSONObjects are put into the array as they are; only
 * createNamedHandler's MessageCallback is wrapped in MessageBridge on both ends.
 */
package com.lorradex.bridge4;

import android.os.Handler;
import android.util.SparseArray;

import com.lorradex.service.ATSKeep;
import com.lorradex.meta.ClassMeta;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;
import java.util.function.Function;

import org.json.JSONObject;

// 通过 Function 通道转发接口调用：SparseArray 键 0 为方法编号，其后为参数
@ATSKeep
@ClassMeta(codes = {0,1,1941,99})
public class ThreadDispatcherProxy  implements ThreadDispatcher, Function {


    // Preferred target for every method; volatile so that a clear made by apply's -4 case is seen
    // by later callers.
    public volatile ThreadDispatcher remote;
    // Channel used while remote is null; hashCode and equals check it first.
    public volatile Function delegate;


    public ThreadDispatcherProxy( ThreadDispatcher target) {
        this.remote = target;
    }


    public  ThreadDispatcherProxy(Function channel) {
        this.delegate = channel;
    }

    // Key 0 must be a non-null Integer. Cases for void methods (10, 11, 12, 15, 16, 17) make the
    // call and return null, and unknown codes also return null.
    @Override
    public Object apply(Object obj) {
        SparseArray m = (SparseArray) obj;

        switch ((int)m.get(0)) {

            // -5：返回当前实现
            case -5:{
                return remote != null ? remote : delegate;
            }
            // -4：切换为新的 Function 通道
            case -4:{
                Function newProxy = (Function) m.get(1);
                if (newProxy != null) {
                    this.delegate = newProxy;
                    this.remote = null;
                }
                return null;
            }

            case 1: {
                return this.getDefaultExecutor();
            }

            case 2: {
                return this.getBackgroundExecutor();
            }

            case 3: {
                return this.getIoExecutor();
            }

            case 4: {
                // Both sizes are unboxed, so keys 1 and 2 must be non-null Integers. Example: {0:
                // 4, 1: 2, 2: 8} calls newExecutor(2, 8).
                int corePoolSize =  (int) m.get(1);
                int maxPoolSize =  (int) m.get(2);
                return this.newExecutor(corePoolSize,maxPoolSize);
            }

            case 5: {
                return this.getMainHandler();
            }

            case 6: {
                return this.getWorkerHandler();
            }

            case 7: {
                return this.getUiHandler();
            }

            case 8: {
                return this.getCachedExecutor();
            }

            case 9: {
                return this.getScheduledExecutor();
            }

            case 10: {
                Runnable runnable =  (Runnable) m.get(1);
                // delayMillis is unboxed, so a null at key 2 throws; the Runnable at key 1 is cast
                // and passed on without a null check.
                int delayMillis = (int) m.get(2);
                this.postDelayed(runnable,delayMillis);
                return null;
            }

            case 11: {
                Runnable runnable =  (Runnable) m.get(1);
                this.post(runnable);
                return null;
            }

            case 12: {
                Runnable runnable =  (Runnable) m.get(1);
                this.postToBackground(runnable);
                return null;
            }

            case 13: {
                String threadName =  (String) m.get(1);
                return this.createHandler(threadName);
            }

            case 14: {
                // The callback arrives as a Function. A null stays a null callback; otherwise it
                // is wrapped in MessageBridge so that createNamedHandler receives a
                // MessageCallback.
                Object raw = m.get(1);
                MessageCallback callback = null;
                if (raw != null) {
                    callback = new MessageBridge((Function) raw);
                }
                // May be null; the interface marks threadName @Nullable.
                String threadName =  (String) m.get(2);
                return this.createNamedHandler(callback,threadName);
            }

            case 15: {
                // Cast and passed on without a null check, although quitHandler's parameter is
                // declared @NonNull in the interface.
                Handler handler =  (Handler) m.get(1);
                this.quitHandler(handler);
                return null;
            }

            case 16: {
                JSONObject config =  (JSONObject) m.get(1);
                this.applyConfig(config);
                return null;
            }

            case 17: {
                Runnable runnable =  (Runnable) m.get(1);
                this.removeCallbacks(runnable);
                return null;
            }

            default:
                return null;

        }
    }


    // Hash of delegate, else of remote, else the identity hash, the same rule as the other
    // proxies.
    @Override
    public int hashCode() {
        if(this.delegate != null) return this.delegate.hashCode();
        if(this.remote != null) return this.remote.hashCode();
        return super.hashCode();
    }

    // Equal to whatever equals the wrapped delegate or remote; a proxy therefore equals its own
    // channel.
    @Override
    public boolean equals(Object o) {
        if (o == null) { return false; }
        if(this.delegate != null) return o.equals(this.delegate);
        if(this.remote != null) return o.equals(this.remote);
        return super.equals(o);
    }


    @Override
    public ExecutorService getDefaultExecutor() {
        // Read once so that the null check and the call use the same reference even if -4 clears
        // the field.
        ThreadDispatcher remote = this.remote;
        if(remote != null){
            return remote.getDefaultExecutor();
        }

        SparseArray m = new SparseArray();
        m.put(0,1);



        // A null reply passes through; a reply that is not an ExecutorService throws
        // ClassCastException.
        return (ExecutorService) this.delegate.apply(m);
    }
    @Override
    public ExecutorService getBackgroundExecutor() {
        ThreadDispatcher remote = this.remote;
        if(remote != null){
            return remote.getBackgroundExecutor();
        }

        SparseArray m = new SparseArray();
        m.put(0,2);



        return (ExecutorService) this.delegate.apply(m);
    }
    @Override
    public ExecutorService getIoExecutor() {
        ThreadDispatcher remote = this.remote;
        if(remote != null){
            return remote.getIoExecutor();
        }

        SparseArray m = new SparseArray();
        m.put(0,3);



        return (ExecutorService) this.delegate.apply(m);
    }
    // Both sizes are boxed at keys 1 and 2, in the order case 4 reads them back.
    @Override
    public ExecutorService newExecutor(int corePoolSize,int maxPoolSize) {
        ThreadDispatcher remote = this.remote;
        if(remote != null){
            return remote.newExecutor(corePoolSize,maxPoolSize);
        }

        SparseArray m = new SparseArray();
        m.put(0,4);

        m.put(1,corePoolSize);
        m.put(2,maxPoolSize);



        return (ExecutorService) this.delegate.apply(m);
    }
    @Override
    public Handler getMainHandler() {
        ThreadDispatcher remote = this.remote;
        if(remote != null){
            return remote.getMainHandler();
        }

        SparseArray m = new SparseArray();
        m.put(0,5);



        return (Handler) this.delegate.apply(m);
    }
    @Override
    public Handler getWorkerHandler() {
        ThreadDispatcher remote = this.remote;
        if(remote != null){
            return remote.getWorkerHandler();
        }

        SparseArray m = new SparseArray();
        m.put(0,6);



        return (Handler) this.delegate.apply(m);
    }
    @Override
    public Handler getUiHandler() {
        ThreadDispatcher remote = this.remote;
        if(remote != null){
            return remote.getUiHandler();
        }

        SparseArray m = new SparseArray();
        m.put(0,7);



        return (Handler) this.delegate.apply(m);
    }
    @Override
    public ExecutorService getCachedExecutor() {
        ThreadDispatcher remote = this.remote;
        if(remote != null){
            return remote.getCachedExecutor();
        }

        SparseArray m = new SparseArray();
        m.put(0,8);



        return (ExecutorService) this.delegate.apply(m);
    }
    @Override
    public ScheduledExecutorService getScheduledExecutor() {
        ThreadDispatcher remote = this.remote;
        if(remote != null){
            return remote.getScheduledExecutor();
        }

        SparseArray m = new SparseArray();
        m.put(0,9);



        return (ScheduledExecutorService) this.delegate.apply(m);
    }
    // Void pattern: after the remote call it returns at once so the channel is skipped; otherwise
    // the message is sent and the reply dropped.
    @Override public void postDelayed(Runnable runnable,int delayMillis) {
        ThreadDispatcher remote = this.remote;
        if(remote != null){
             remote.postDelayed(runnable,delayMillis);
            return;
        }

        SparseArray m = new SparseArray();
        m.put(0,10);

        m.put(1,runnable);
        m.put(2,delayMillis);



         // The reply is discarded; case 10 returns null in any event.
         this.delegate.apply(m);
    }
    @Override public void post(Runnable runnable) {
        ThreadDispatcher remote = this.remote;
        if(remote != null){
             remote.post(runnable);
            return;
        }

        SparseArray m = new SparseArray();
        m.put(0,11);

        m.put(1,runnable);



         this.delegate.apply(m);
    }
    @Override public void postToBackground(Runnable runnable) {
        ThreadDispatcher remote = this.remote;
        if(remote != null){
             remote.postToBackground(runnable);
            return;
        }

        SparseArray m = new SparseArray();
        m.put(0,12);

        m.put(1,runnable);



         this.delegate.apply(m);
    }
    @Override
    public Handler createHandler(String threadName) {
        ThreadDispatcher remote = this.remote;
        if(remote != null){
            return remote.createHandler(threadName);
        }

        SparseArray m = new SparseArray();
        m.put(0,13);

        m.put(1,threadName);



        return (Handler) this.delegate.apply(m);
    }
    // A non-null callback is wrapped in MessageBridge before sending. Case 14 casts key 1 to
    // Function, so a MessageBridge sent to this class's apply must also be a Function.
    @Override
    public Handler createNamedHandler(MessageCallback callback,String threadName) {
        ThreadDispatcher remote = this.remote;
        if(remote != null){
            return remote.createNamedHandler(callback,threadName);
        }

        SparseArray m = new SparseArray();
        m.put(0,14);

        MessageCallback _tmp1 = null;
        if(callback != null){
             _tmp1 = new MessageBridge(callback);
         }
        m.put(1,_tmp1);
        m.put(2,threadName);



        return (Handler) this.delegate.apply(m);
    }
    @Override public void quitHandler(Handler handler) {
        ThreadDispatcher remote = this.remote;
        if(remote != null){
             remote.quitHandler(handler);
            return;
        }

        SparseArray m = new SparseArray();
        m.put(0,15);

        m.put(1,handler);



         this.delegate.apply(m);
    }
    // The JSONObject goes at key 1 with no conversion, and case 16 casts it back.
    @Override public void applyConfig(JSONObject config) {
        ThreadDispatcher remote = this.remote;
        if(remote != null){
             remote.applyConfig(config);
            return;
        }

        SparseArray m = new SparseArray();
        m.put(0,16);

        m.put(1,config);



         this.delegate.apply(m);
    }
    // Code 17 is the highest case in apply; a new method needs both a code here and a case there.
    @Override public void removeCallbacks(Runnable runnable) {
        ThreadDispatcher remote = this.remote;
        if(remote != null){
             remote.removeCallbacks(runnable);
            return;
        }

        SparseArray m = new SparseArray();
        m.put(0,17);

        m.put(1,runnable);



         this.delegate.apply(m);
    }
}
