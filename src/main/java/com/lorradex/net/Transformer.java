/*
 * Lets a request builder and a response each be replaced by a transformed one.
 */
package com.lorradex.net;

public interface Transformer {

    RequestBuilder transformRequest(RequestBuilder factory);

    Response transformResponse(Response data);

}
