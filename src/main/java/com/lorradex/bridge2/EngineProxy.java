/*
 * Carries LoaderApi calls across a Function boundary, either to a local target or, when none is
 * set, as SparseArray messages with the action code at key 0 and the request at key 1. Requests
 * travel wrapped as TaskInfoProxy and the returned builder as RequestBuilderProxy, so each side
 * sees its own interfaces. Unlike the other proxies, the interface methods check the target first.
 * Through apply the proxy can also hand back the object it wraps (code -5) or swap in a new
 * Function and drop the target (code -4).
 */
package com.lorradex.bridge2;

import android.util.SparseArray;

import com.lorradex.meta.ClassMeta;
import com.lorradex.service.ATSKeep;

import java.util.function.Function;

@ClassMeta(
    ids = {0, 1, 16, 706}
)
@ATSKeep
public class EngineProxy implements LoaderApi, Function {
    public volatile Function function;
    // When non-null, every LoaderApi call goes straight to it and function is not used.
    public volatile LoaderApi target;

    public EngineProxy(LoaderApi target) {
        this.target = target;
    }

    public EngineProxy(Function function) {
        this.function = function;
    }

    @Override
    public Object apply(Object input) {
        SparseArray payload = (SparseArray) input;
        int action = (int) payload.get(0);
        switch (action) {
            // Code 1 goes through startLoad, so it reaches the target when one is set and is
            // forwarded otherwise. The builder goes back wrapped, as the sender casts it to
            // Function.
            case 1: {
                Object taskInfo = payload.get(1);
                RequestBuilder builder = startLoad(taskInfo != null ? new TaskInfoProxy((Function) taskInfo) : null);
                return builder != null ? new RequestBuilderProxy(builder) : null;
            }

            // Returns whichever object this proxy wraps, preferring the target.
            case -5:
                if (target != null) {
                    return target;
                }
                return function;
            // Code 3 removes a load; like codes 1 and 2 it runs through this proxy's own method,
            // so it reaches the target or is forwarded.
            case 3: {
                Object taskInfo = payload.get(1);
                removeLoad(taskInfo != null ? new TaskInfoProxy((Function) taskInfo) : null);
                break;
            }
            case 4:
                cancelAllLoads();
                break;
            // Rebinds to a new Function and clears target, so later calls forward through it; a
            // null argument leaves both fields as they were.
            case -4:
                // This local shadows the field, hence this.function below.
                Function function = (Function) payload.get(1);
                if (function != null) {
                    this.function = function;
                    target = null;
                }
                break;
            case 2: {
                Object taskInfo = payload.get(1);
                cancelLoad(taskInfo != null ? new TaskInfoProxy((Function) taskInfo) : null);
                break;
            }
            default:
        }
        return null;
    }

    @Override
    public int hashCode() {
        // Hashes as the wrapped object, with the function taking precedence over the target.
        return function != null ? function.hashCode() : (
                target != null ? target.hashCode() : super.hashCode()
        );
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) return false;
        // Passes the wrapped object as the argument, so two proxies around the same loader compare
        // equal.
        if (function != null) return obj.equals(function);
        if (target != null) return obj.equals(target);
        return super.equals(obj);
    }

    @Override
    public RequestBuilder startLoad(RequestParams taskInfo) {
        // Reads the volatile field once, so a concurrent code -4 cannot clear it between the null
        // check and the call.
        LoaderApi target = this.target;
        if (target != null) {
            return target.startLoad(taskInfo);
        }
        SparseArray payload = new SparseArray();
        payload.put(0, 1);
        // The request is wrapped so the far side can read it through Function calls; null stays
        // null.
        payload.put(1, taskInfo != null ? new TaskInfoProxy(taskInfo) : null);
        Object result = function.apply(payload);
        if (result != null) {
            // The reply is the far side's builder seen as a Function, wrapped back into a
            // RequestBuilder.
            return new RequestBuilderProxy((Function) result);
        }
        return null;
    }

    @Override
    public void removeLoad(RequestParams taskInfo) {
        LoaderApi target = this.target;
        if (target != null) {
            target.removeLoad(taskInfo);
            return;
        }
        SparseArray payload = new SparseArray();
        payload.put(0, 3);
        payload.put(1, taskInfo != null ? new TaskInfoProxy(taskInfo) : null);
        function.apply(payload);
    }

    @Override
    public void cancelAllLoads() {
        LoaderApi target = this.target;
        if (target != null) {
            target.cancelAllLoads();
            return;
        }
        SparseArray payload = new SparseArray();
        payload.put(0, 4);
        // Code 4 carries no argument and its reply is ignored.
        function.apply(payload);
    }

    @Override
    public void cancelLoad(RequestParams taskInfo) {
        LoaderApi target = this.target;
        if (target != null) {
            target.cancelLoad(taskInfo);
            return;
        }
        SparseArray payload = new SparseArray();
        payload.put(0, 2);
        payload.put(1, taskInfo != null ? new TaskInfoProxy(taskInfo) : null);
        function.apply(payload);
    }
}
