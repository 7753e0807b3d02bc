package com.lorradex.bridge2;

import android.util.SparseArray;

import com.lorradex.meta.ClassMeta;
import com.lorradex.service.ATSKeep;

/**
 * Bridges ResultCallback: id 1 is onResult with the response at key 1. Id 2 is onError with code,
 * message and throwable at keys 1 to 3.
 */
@ClassMeta(ids = {0,1,16,793})
@ATSKeep
public class CallbackProxy implements com.lorradex.bridge2.ResultCallback,java.util.function.Function
{
    public volatile java.util.function.Function function;;
    public volatile com.lorradex.bridge2.ResultCallback target;;
    public CallbackProxy(java.util.function.Function f)
    {
        function = f;
    }

    public CallbackProxy(com.lorradex.bridge2.ResultCallback t)
    {
        target = t;
    }

    @Override
    public Object apply(Object msg)
    {
        SparseArray args=(SparseArray)msg;
        Object result=null;
        int methodId=(Integer)args.get(0);
        switch (methodId){
            case 1:
            {
               Object p0=args.get(1);
                if(p0!=null){
                    // The response arrives as a Function and is wrapped back into a LoadResponse.
                    // A null stays null.
                    p0=new LoadResponseProxy((java.util.function.Function)p0);
                }
                target.onResult((LoadResponse)p0);
                break;
            }
            case 2:
            {
               // A missing code throws NullPointerException on unboxing.
               int p0=(Integer)args.get(1);
               String p1=(String)args.get(2);
               Throwable p2=(Throwable)args.get(3);
            
                target.onError(p0,p1,p2);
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
    public void onError(int p0, final String p1, Throwable p2)
    {
        SparseArray args=new SparseArray();
        args.put(0,2);
        args.put(1,p0);
        args.put(2,p1);
        args.put(3,p2);
        function.apply(args);
    }

    @Override
    public void onResult(final LoadResponse p0)
    {
        SparseArray args=new SparseArray();
        args.put(0,1);
        LoadResponse p=p0;
        if(p!=null){
               // Wrapped so the response crosses as a proxy that the receiver wraps again.
               p= new LoadResponseProxy(p);
        }
        args.put(1,p);
        function.apply(args);
    }
}
