/*
 * Carries ResultCallback calls through a Function channel, with onResult as id 1 and onError as id
 * 2. The Function-built side packs the id at key 0 of a SparseArray and the arguments at keys 1 to
 * 3; the target-built side's apply unpacks them and calls the wrapped callback. A LoadResponse is
 * never sent raw: it goes out in a target-built LoadResponseProxy and is received in a
 * Function-built one, so the receiver reads the response by calling back through the channel.
 */
package com.lorradex.bridge2;

import android.util.SparseArray;

import com.lorradex.meta.ClassMeta;
import com.lorradex.service.ATSKeep;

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
               Object response=args.get(1);
                if(response!=null){
                    response=new LoadResponseProxy((java.util.function.Function)response);
                }
                target.onResult((LoadResponse)response);
                break;
            }
            case 2:
            {
               // The code must arrive as an Integer, because unboxing a missing entry throws;
               // message and error may be null and are passed on unchanged.
               int code=(Integer)args.get(1);
               String message=(String)args.get(2);
               Throwable error=(Throwable)args.get(3);
            
                target.onError(code,message,error);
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
            // The argument's equals decides the result, so for another proxy built on Function g
            // this becomes function.equals(g).
            return o.equals(function);
        }else if(target!=null){
            return o.equals(target);
        }else{
            return super.equals(o);
        }
    }

    @Override
    public void onError(int code, final String message, Throwable error)
    {
        SparseArray args=new SparseArray();
        args.put(0,2);
        args.put(1,code);
        args.put(2,message);
        args.put(3,error);
        function.apply(args);
    }

    @Override
    public void onResult(final LoadResponse response)
    {
        SparseArray args=new SparseArray();
        args.put(0,1);
        LoadResponse p=response;
        if(p!=null){
               p= new LoadResponseProxy(p);
        }
        args.put(1,p);
        function.apply(args);
    }
}
