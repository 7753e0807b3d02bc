/*
 * Result of a load, typed by T, giving its URL and key, status and error codes, headers, success
 * and cancel flags, retries and the originating Request.
 */
package com.lorradex.bridge2;

public interface LoadResponse<T>
{
    public String getUrl();
    
    public String getKey();
    
    public void setResult(T result);
    
    public T getData();
    
    public T getRawResult();
    
    public int getStatusCode();
    
    public int getErrorCode();
    
    public java.util.Map<String,String> getHeaders();
    
    public boolean isSuccess();
    
    public boolean isCancelled();
    
    public com.lorradex.bridge2.Request getRequest();
    
    public int getRetryCount();
}
