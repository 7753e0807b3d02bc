/*
 * Routes BundleHandler calls either straight to a wrapped handler or through a generic Function.
 * With only a Function set, getBundleResult packs opcode 1 at key 0 and the Bundle at key 1 of a
 * SparseArray and hands it to the Function. apply is the receiving side: it unpacks that array
 * into a getBundleResult call, returns the current target for opcode -5, and installs a new
 * Function for -4.
 */
package com.lorradex.bridge4;

import android.os.Bundle;
import android.util.SparseArray;

import com.lorradex.meta.ClassMeta;
import com.lorradex.service.ATSKeep;

import java.util.function.Function;

@ClassMeta(data = {0,1,1941,193})
@ATSKeep
public class BundleProxy implements BundleHandler,Function {

    public volatile Function function;
    public volatile BundleHandler remote;
    public BundleProxy(Function function) {
        this.function = function;
    }
    public BundleProxy(BundleHandler remote) {
        this.remote = remote;
    }
    @Override
    public Object getBundleResult(Bundle bundle){
        // The volatile field is read once, so the null check and the call use one reference even
        // if -4 clears the field meanwhile.
        BundleHandler target = remote;
        if(target != null) return target.getBundleResult(bundle);
        SparseArray p = new SparseArray();
        p.put(0, 1);
        p.put(1, bundle);
        return function.apply(p); 
    }
    @Override
    public Object apply(Object input){
        SparseArray p = (SparseArray) input;
        switch ((int) p.get(0)){
            case 1:{
                return getBundleResult((Bundle) p.get(1));
            }
            case -5:{
                if(remote != null) return remote;
                return function;
            }
            case -4:{
                Function replacement = (Function) p.get(1);
                if(replacement != null){
                    // function is written before remote is cleared, so a caller that then reads
                    // remote as null also sees the new function. A null replacement changes
                    // nothing.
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
        if(function != null) return function.hashCode();
        if(remote != null) return remote.hashCode();
        return super.hashCode();
    }
    @Override
    public boolean equals(Object other){
        if(other == null) return false;
        if(function != null) return other.equals(function);
        if(remote != null) return other.equals(remote);
        return super.equals(other);
    }
}
