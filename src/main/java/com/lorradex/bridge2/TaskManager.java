/*
 * Serves the loader API at the receiving end of a Function channel. apply decodes ids 1 to 4 into
 * startLoad, cancelLoad, removeLoad and cancelAllLoads, wrapping each incoming task in a
 * Function-built TaskInfoProxy. startLoad builds a request from the shared loadFactory, while the
 * cancel and remove calls clear caches looked up for the task, which reaches the loader layer as a
 * CacheInfo view.
 */
package com.lorradex.bridge2;

import android.util.SparseArray;

import com.lorradex.meta.ClassMeta;
import com.lorradex.service.ATSKeep;

import java.io.File;
import java.util.Collection;

@ClassMeta(ids = {0,1,16,990})
@ATSKeep
public class TaskManager implements com.lorradex.bridge2.LoaderApi,java.util.function.Function
{

    @Override
    public Object apply(Object msg)
    {
        SparseArray args=(SparseArray)msg;
        Object result=null;
        int methodId=(Integer)args.get(0);
        switch (methodId){
            case 1:
            {
               Object task=args.get(1);
                if(task!=null){
                    task=new TaskInfoProxy((java.util.function.Function)task);
                }
                result=startLoad((RequestParams)task);
                // A non-null builder goes back wrapped in a RequestBuilderProxy built from it; ids
                // 2 to 4 return null.
                if(result!=null){
                    result=new RequestBuilderProxy((RequestBuilder)result);
                }
                break;
            }
            case 2:
            {
                Object task=args.get(1);
                if(task!=null){
                    task=new TaskInfoProxy((java.util.function.Function)task);
                }
                cancelLoad((RequestParams)task);
                break;
            }
            case 3:
            {
               Object task=args.get(1);
                if(task!=null){
                    task=new TaskInfoProxy((java.util.function.Function)task);
                }
                removeLoad((RequestParams)task);
                break;
            }
            case 4:
            {
                cancelAllLoads();
                break;
            }
        }
        return result;
    }


    // Public and reassignable. cancelLoad, removeLoad and cancelAllLoads return early when it is null.
    public com.lorradex.loader.LoadFactory loadFactory=new com.lorradex.loader.LoadFactory(com.lorradex.loader.LoaderEnvironment.current(),false);

    @Override
    public RequestBuilder startLoad(RequestParams task)
    {
        // The URL serves as the request name and, joined with the tag through CacheKeys.build, as
        // its tag; the tag alone is passed to RequestFactory.create.
        String key=task.getUrl();
        String loaderKey=task.getTag();
        RequestBuilder request=new com.lorradex.loader.request.RequestFactory(loadFactory).create(loaderKey);
        request.setTag( com.lorradex.util.CacheKeys.build(key, loaderKey));
        request.setName(key);
        request.setCacheInfo(toFileInfo(task));
        return request;
    }

    @Override
    public void cancelLoad(final RequestParams task)
    {
        if(loadFactory==null){
            return;
        }
        // cancelLoad clears the image cache for the task and removeLoad clears the byte cache; a
        // task with no matching cache does nothing.
        ImageCache loader = loadFactory.imageCacheFor(toFileInfo(task));
        if (loader != null) {
            loader.clear();
        }
    }

    @Override
    public void removeLoad(final RequestParams task)
    {
        if(loadFactory==null){
            return;
        }
        ByteCache loader = loadFactory.byteCacheFor(toFileInfo(task));
        if (loader != null) {
            loader.clear();
        }
    }

    @Override
    public void cancelAllLoads()
    {
        if(loadFactory==null){
            return;
        }
        applyProgress(loadFactory.imageCaches(),0);
        applyProgress(loadFactory.byteCaches(),0);
    }

    private void applyProgress(Collection<? extends CacheStore> loads,double progress){
        // A null collection and null entries are skipped, so a factory with no caches does
        // nothing.
        if(loads==null) return;
        for(CacheStore l:loads){
             if(l!=null){
                 l.trimToFraction(progress);
             }
        }
    }

    private CacheInfo toFileInfo(final RequestParams info){
        // Each getter reads the task at call time rather than from a snapshot; with a
        // TaskInfoProxy task, that is one channel round trip per call.
        return new CacheInfo(){

            @Override
            public boolean isReadable()
            {
                // Readable and version both come from the retry count: 2 retries reads as readable
                // with version 2, and 0 retries as unreadable.
                return info.getRetryCount()>0;
            }

            @Override
            public int getId()
            {
                return info.getPriority();
            }

            @Override
            public int getVersion()
            {
                return info.getRetryCount();
            }

            @Override
            public File getFile()
            {
                return new File(info.getUrl());
            }

          
            @Override
            public boolean isValid()
            {
                // Priority serves as both id and validity: priority 3 gives id 3 and valid, while
                // 0 gives id 0 and invalid.
                return info.getPriority()>0;
            }


            @Override
            public boolean isExpired()
            {
                return false;
            }

            @Override
            public long getSize()
            {
                return 0;
            }

            @Override
            public boolean isLocked()
            {
                return false;
            }



        };
    }
}
