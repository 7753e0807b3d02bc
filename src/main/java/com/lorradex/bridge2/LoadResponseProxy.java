/*
 * Carries every LoadResponse method through a Function channel, each as a numbered message. Built
 * from a Function, the interface methods put their id at key 0 of a fresh SparseArray and any
 * argument at key 1, then turn the Function's reply back into their return type. Built from a
 * LoadResponse, apply reads the id, calls the target and returns its value boxed. Data, raw
 * results and headers pass as they are, while a Request crosses wrapped in StatsProxy, built from
 * the target on the sending side and from the Function on the receiving side.
 */
package com.lorradex.bridge2;

import android.util.SparseArray;

import com.lorradex.meta.ClassMeta;
import com.lorradex.service.ATSKeep;

import java.util.Map;

@ClassMeta(ids = {0,1,16,515})
@ATSKeep
public class LoadResponseProxy implements com.lorradex.bridge2.LoadResponse,java.util.function.Function
{
    public volatile java.util.function.Function function;;
    public volatile com.lorradex.bridge2.LoadResponse target;;
    public LoadResponseProxy(java.util.function.Function f)
    {
        function = f;
    }

    public LoadResponseProxy(com.lorradex.bridge2.LoadResponse t)
    {
        target = t;
    }

    @Override
    public Object apply(Object msg)
    {
        SparseArray args=(SparseArray)msg;
        Object result=null;
        // Ids are 1 getUrl, 2 getKey, 3 getData, 4 getRawResult, 5 setResult, 6 getStatusCode, 7
        // getRetryCount, 8 getHeaders, 9 isCancelled, 10 isSuccess, 11 getRequest and 12
        // getErrorCode; the interface methods below must use the same numbers, and an unknown id
        // returns null without touching the target.
        int methodId=(Integer)args.get(0);
        switch (methodId){
            case 1:
            {
                result=target.getUrl();
                break;
            }
            case 2:
            {
                result=target.getKey();
                break;
            }
            case 3:
            {
                result=target.getData();
                break;
            }
            case 4:
            {
                result=target.getRawResult();
                break;
            }
            case 5:
            {
               // Message 5 is the only one with an argument: it is read from key 1 and passed on
               // even when null, and the message returns null.
               Object result2=args.get(1);
                target.setResult(result2);
                break;
            }
            case 6:
            {
                // Primitive results are autoboxed here, and the sending side unboxes them again.
                result=target.getStatusCode();
                break;
            }
            case 7:
            {
                result=target.getRetryCount();
                break;
            }
            case 8:
            {
                result=target.getHeaders();
                break;
            }
            case 9:
            {
                result=target.isCancelled();
                break;
            }
            case 10:
            {
                result=target.isSuccess();
                break;
            }
            case 11:
            {
                result=target.getRequest();
                // Wrapping here pairs with getRequest on the other side, which expects a
                // Function-typed reply and wraps it again.
                if(result!=null){
                    result=new StatsProxy((com.lorradex.bridge2.Request)result);
                }
                break;
            }
            case 12:
            {
                result=target.getErrorCode();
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
    public String getKey()
    {
        SparseArray args=new SparseArray();
        args.put(0,2);
        String result=null;
        {
            Object temp= function.apply(args);
            result=(String)temp;
        }
        return result;
    }


    @Override
    public Object getData()
    {
        SparseArray args=new SparseArray();
        args.put(0,3);
        Object result=null;
        {
            Object temp= function.apply(args);
            // No cast is needed because the declared return type is Object, so whatever the
            // target's getData returned comes back as is.
            result=temp;
        }
        return result;
    }

    @Override
    public int getErrorCode()
    {
        SparseArray args=new SparseArray();
        args.put(0,12);
        int result=0;
        {
            Object temp= function.apply(args);
            // A null reply yields 0 rather than an unboxing error, but a non-Integer reply still
            // fails the cast.
            if(temp!=null){ 
             result=(Integer)temp;
            }
        }
        return result;
    }

    @Override
    public int getRetryCount()
    {
        SparseArray args=new SparseArray();
        args.put(0,7);
        int result=0;
        {
            Object temp= function.apply(args);
            if(temp!=null){ 
             result=(Integer)temp;
            }
        }
        return result;
    }

    @Override
    public boolean isSuccess()
    {
        SparseArray args=new SparseArray();
        args.put(0,10);
        boolean result=false;
        {
            Object temp= function.apply(args);
            if(temp!=null){ 
             // Same null guard: a null reply reads as false.
             result=(Boolean)temp;
            }
        }
        return result;
    }

    @Override
    public Map getHeaders()
    {
        SparseArray args=new SparseArray();
        args.put(0,8);
        java.util.Map result=null;
        {
            Object temp= function.apply(args);
            // The map comes back without key or value types, so callers receive a raw Map.
            result=(java.util.Map)temp;
        }
        return result;
    }

    @Override
    public Request getRequest()
    {
        SparseArray args=new SparseArray();
        args.put(0,11);
        Request result=null;
        {
            Object temp= function.apply(args);
            if(temp!=null){ 
                // The reply must be a Function, such as the StatsProxy built by the other side's
                // apply, or the cast throws; null stays null.
                temp=new StatsProxy((java.util.function.Function)temp);
            }
             result=(com.lorradex.bridge2.Request)temp;
        }
        return result;
    }

    @Override
    public int getStatusCode()
    {
        SparseArray args=new SparseArray();
        args.put(0,6);
        int result=0;
        {
            Object temp= function.apply(args);
            if(temp!=null){ 
             result=(Integer)temp;
            }
        }
        return result;
    }

    @Override
    public Object getRawResult()
    {
        SparseArray args=new SparseArray();
        args.put(0,4);
        Object result=null;
        {
            Object temp= function.apply(args);
            result=temp;
        }
        return result;
    }

    @Override
    public void setResult(Object result)
    {
        SparseArray args=new SparseArray();
        args.put(0,5);
        // The argument is stored even when null, and whatever the Function returns is dropped.
        args.put(1,result);
        function.apply(args);
    }

    @Override
    public boolean isCancelled()
    {
        SparseArray args=new SparseArray();
        args.put(0,9);
        boolean result=false;
        {
            Object temp= function.apply(args);
            if(temp!=null){ 
             result=(Boolean)temp;
            }
        }
        return result;
    }

    @Override
    public String getUrl()
    {
        SparseArray args=new SparseArray();
        args.put(0,1);
        String result=null;
        {
            Object temp= function.apply(args);
            // As in getKey, a non-String reply throws ClassCastException here.
            result=(String)temp;
        }
        return result;
    }

 

}
