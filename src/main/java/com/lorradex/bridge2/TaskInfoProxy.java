/*
 * Carries RequestParams getters through a Function channel. The Function-built instance sends only
 * a method id at key 0 of a SparseArray and converts the reply to the getter's type. The
 * RequestParams-built instance answers in apply by calling its target and returning the value.
 * TaskManager.apply wraps each incoming task in the Function-built form, so every getter call on
 * such a task makes a fresh round trip instead of reading a cached value.
 */
package com.lorradex.bridge2;

import android.util.SparseArray;

import com.lorradex.meta.ClassMeta;
import com.lorradex.service.ATSKeep;

@ClassMeta(ids = {0,1,16,635})
@ATSKeep
public class TaskInfoProxy implements com.lorradex.bridge2.RequestParams,java.util.function.Function
{
    public volatile java.util.function.Function function;;
    public volatile com.lorradex.bridge2.RequestParams target;;
    public TaskInfoProxy(java.util.function.Function f)
    {
        function = f;
    }

    public TaskInfoProxy(com.lorradex.bridge2.RequestParams t)
    {
        target = t;
    }

    @Override
    public Object apply(Object msg)
    {
        SparseArray args=(SparseArray)msg;
        Object result=null;
        // Ids are 1 getUrl, 2 getTag, 3 getPriority, 4 getRetryCount and 5 getOptions; no message
        // carries arguments, and an unknown id returns null.
        int methodId=(Integer)args.get(0);
        switch (methodId){
            case 1:
            {
                result=target.getUrl();
                break;
            }
            case 2:
            {
                result=target.getTag();
                break;
            }
            case 3:
            {
                result=target.getPriority();
                break;
            }
            case 4:
            {
                result=target.getRetryCount();
                break;
            }
            case 5:
            {
                // The options SparseArray is returned as is, unlike the interface-typed values
                // that other proxies wrap.
                result=target.getOptions();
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
    public String getTag()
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
    public String getUrl()
    {
        SparseArray args=new SparseArray();
        args.put(0,1);
        String result=null;
        {
            Object temp= function.apply(args);
            result=(String)temp;
        }
        return result;
    }

    @Override
    public int getRetryCount()
    {
        SparseArray args=new SparseArray();
        args.put(0,4);
        int result=0;
        {
            Object temp= function.apply(args);
            // A null reply leaves the count at 0 instead of throwing on unboxing.
            if(temp!=null){ 
             result=(Integer)temp;
            }
        }
        return result;
    }

    @Override
    public int getPriority()
    {
        SparseArray args=new SparseArray();
        args.put(0,3);
        int result=0;
        {
            Object temp= function.apply(args);
            // Same guard: a null reply reads as priority 0, which TaskManager's CacheInfo view
            // then reports as invalid.
            if(temp!=null){ 
             result=(Integer)temp;
            }
        }
        return result;
    }

    @Override
    public SparseArray getOptions()
    {
        SparseArray args=new SparseArray();
        args.put(0,5);
        SparseArray result=null;
        {
            Object temp= function.apply(args);
            // A reply that is not a SparseArray fails this cast.
            result=(SparseArray)temp;
        }
        return result;
    }




}
