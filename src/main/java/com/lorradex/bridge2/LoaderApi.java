/*
 * Starts a load from request parameters, and cancels one load, removes one load or cancels all
 * loads.
 */
package com.lorradex.bridge2;

public interface LoaderApi
{
     public RequestBuilder startLoad(final RequestParams task);
    
    public void cancelLoad(com.lorradex.bridge2.RequestParams task);

    
    public void removeLoad(com.lorradex.bridge2.RequestParams task);


    public void cancelAllLoads();
}
