/*
 * Carries LoadRequest.addListener (id 1) and removeListener (id 2) through a Function channel.
 * Each call becomes a SparseArray with the id at key 0, the key string at 1 and the options at 2.
 * A non-null options object is wrapped in a RequestTicketProxy on both sides: it is built from the
 * ImageOptions when sending and from the Function when receiving. A null options value crosses
 * unchanged. The instance built from a LoadRequest serves apply, and the one built from a Function
 * serves the two listener methods.
 */
package com.lorradex.bridge2;

import android.util.SparseArray;

import com.lorradex.meta.ClassMeta;
import com.lorradex.service.ATSKeep;

@ClassMeta(ids = {0,1,16,1758})
@ATSKeep
public class LoadRequestProxy implements com.lorradex.bridge2.LoadRequest,java.util.function.Function
{
    public volatile java.util.function.Function function;;
    public volatile com.lorradex.bridge2.LoadRequest target;;
    public LoadRequestProxy(java.util.function.Function f)
    {
        function = f;
    }

    public LoadRequestProxy(com.lorradex.bridge2.LoadRequest t)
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
                String key=(String)args.get(1);
                Object options=args.get(2);
                // The receiving side expects options to arrive as a Function, as placed by the
                // sending side's wrapper; any other type fails this cast.
                if(options!=null){
                    options=new RequestTicketProxy((java.util.function.Function)options);
                }
                target.addListener(key,(ImageOptions)options);
                break;
            }
            case 2:
            {
                String key=(String)args.get(1);
                Object options=args.get(2);
                if(options!=null){
                    options=new RequestTicketProxy((java.util.function.Function)options);
                }
                target.removeListener(key,(ImageOptions)options);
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
    public void addListener(String key, com.lorradex.bridge2.ImageOptions options)
    {
        SparseArray args=new SparseArray();
        args.put(0,1);
        args.put(1,key);
        // Reassigning the parameter makes the wrapper, not the caller's object, the value stored
        // at key 2.
        if(options!=null){
               options= new RequestTicketProxy(options);
        }
        args.put(2,options);
        function.apply(args);
    }

    @Override
    public void removeListener(String key,com.lorradex.bridge2.ImageOptions options){
        SparseArray args=new SparseArray();
        args.put(0,2);
        args.put(1,key);
        // Same wrapping as addListener; only the id differs.
        if(options!=null){
            options= new RequestTicketProxy(options);
        }
        args.put(2,options);
        function.apply(args);
    }
}
