/*
 * Carries BitmapTransformer.transform across a Function-based channel in both directions. Built
 * from a Function, transform packs the call into a SparseArray, with method id 1 at key 0 and the
 * bitmap at key 1, and passes it to that Function. Built from a BitmapTransformer, apply unpacks
 * such an array and calls the target. Only the field set by the chosen constructor is non-null, so
 * each instance serves one direction.
 */
package com.lorradex.bridge2;

import android.graphics.Bitmap;
import android.util.SparseArray;

import com.lorradex.meta.ClassMeta;
import com.lorradex.service.ATSKeep;

@ClassMeta(ids = {0,1,16,29})
@ATSKeep
public class BitmapTransformProxy implements com.lorradex.bridge2.BitmapTransformer,java.util.function.Function
{
    public volatile java.util.function.Function function;;
    public volatile com.lorradex.bridge2.BitmapTransformer target;;
    public BitmapTransformProxy(java.util.function.Function f)
    {
        function = f;
    }

    public BitmapTransformProxy(com.lorradex.bridge2.BitmapTransformer t)
    {
        target = t;
    }

    @Override
    public Object apply(Object msg)
    {
        SparseArray args=(SparseArray)msg;
        Object result=null;
        // Key 0 must hold an Integer id, because unboxing a missing entry throws; an unknown id
        // matches no case and returns null without calling the target.
        int methodId=(Integer)args.get(0);
        switch (methodId){
            case 1:
            {
               Bitmap input=(Bitmap)args.get(1);
            
                result=target.transform(input);
                break;
            }
        }
        return result;
    }

    @Override
    public int hashCode()
    {
        if(function!=null){
            return function.hashCode();
        }else if(target!=null){
            return target.hashCode();
        }else{
            return super.hashCode();
        }
    }

    @Override
    public boolean equals(Object o)
    {
        if(o==null){
            return false;
        }else if(function!=null){
            return o.equals(function);
        }else if(target!=null){
            return o.equals(target);
        }else{
            return super.equals(o);
        }
    }

    @Override
    public android.graphics.Bitmap transform(android.graphics.Bitmap bitmap)
    {
        SparseArray args=new SparseArray();
        args.put(0,1);
        args.put(1,bitmap);
        Bitmap result=null;
        {
            Object temp= function.apply(args);
            // The reply is cast straight to Bitmap, and a null reply gives null.
            result=(Bitmap)temp;
        }
        return result;
    }




}
