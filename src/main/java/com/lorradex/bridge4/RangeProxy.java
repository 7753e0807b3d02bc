/*
 * Carries RangeHandler calls across a Function boundary. With a RangeHandler set, each method
 * calls it directly, and apply unpacks an incoming SparseArray into the matching call. With only a
 * Function set, each method packs an opcode at key 0 and its arguments at keys 1 to 3, then hands
 * the array to the Function. apply also handles -5, which returns the current target, and -4,
 * which installs a new Function. Both fields are volatile because apply can change them while
 * calls are running.
 */
package com.lorradex.bridge4;

import android.util.SparseArray;

import com.lorradex.meta.ClassMeta;
import com.lorradex.service.ATSKeep;

import java.util.function.Function;

@ClassMeta(data = {0,1,1941,1088})
@ATSKeep
public class RangeProxy implements RangeHandler,Function {

    public volatile Function function;
    public volatile RangeHandler remote;
    public RangeProxy(Function function) {
        this.function = function;
    }
    public RangeProxy(RangeHandler remote) {
        this.remote = remote;
    }
    @Override
    public boolean isRangeValid(int start,int end,boolean flag){
        // The volatile field is read once, so the check and the call see one reference even if -4
        // clears it in between; all four methods do this.
        RangeHandler remote = this.remote;
        if(remote != null) return remote.isRangeValid(start,end,flag);
        SparseArray p = new SparseArray();
        p.put(0, 3);
        p.put(1, start);
        p.put(2, end);
        p.put(3, flag);
        Object result = function.apply(p);
        // A null answer, such as from a Function that does not handle opcode 3, reads as false.
        if (result != null) return ((Boolean) result);
        return false;    
    }
    @Override
    public int measureRange(int start,int end){
        RangeHandler remote = this.remote;
        if(remote != null) return remote.measureRange(start,end);
        SparseArray p = new SparseArray();
        p.put(0, 1);
        p.put(1, start);
        p.put(2, end);
        Object result = function.apply(p);
        // The Function must answer with an Integer or null; null gives 0.
        if (result != null) return ((Integer) result);
        return 0;    
    }
    @Override
    public void selectIndex(int index){
        RangeHandler remote = this.remote;
        if(remote != null){
            remote.selectIndex(index);
            return;
        }
        SparseArray p = new SparseArray();
        p.put(0, 4);
        p.put(1, index);
        function.apply(p);
    }
    @Override
    public void updateRange(int start,int end,boolean flag){
        RangeHandler remote = this.remote;
        if(remote != null){
            remote.updateRange(start,end,flag);
            return;
        }
        SparseArray p = new SparseArray();
        p.put(0, 2);
        p.put(1, start);
        p.put(2, end);
        p.put(3, flag);
        function.apply(p);
    }
    @Override
    public Object apply(Object input){
        SparseArray p = (SparseArray) input;
        // Opcodes do not follow interface order: 1 is measureRange, 2 updateRange, 3 isRangeValid,
        // 4 selectIndex. Each case must match the number its outgoing method packs. Any other
        // opcode returns null.
        switch ((int) p.get(0)){
            case 1:{
                return measureRange((int) p.get(1),(int) p.get(2));
            }
            case 2:{
                updateRange((int) p.get(1),(int) p.get(2),(boolean) p.get(3));
                // Void calls break out and return null.
                break;
            }
            case 3:{
                return isRangeValid((Integer) p.get(1),(Integer) p.get(2),(Boolean) p.get(3));
            }
            case 4:{
                selectIndex((int) p.get(1));
                break;
            }
            case -5:{
                if(remote != null) return remote;
                return function;
            }
            case -4:{
                Function replacement = (Function) p.get(1);
                if(replacement != null){
                    // Setting function before clearing remote means a caller that reads remote as
                    // null also sees the new function.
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
        // The other object compares itself with the target. For two proxies on the same Function
        // f, a.equals(b) calls b.equals(f), which calls f.equals(f).
        if(function != null) return other.equals(function);
        if(remote != null) return other.equals(remote);
        return super.equals(other);
    }
}
