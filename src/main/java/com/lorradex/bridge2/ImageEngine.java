/*
 * Image engine surface: zoom, density and alpha settings, building a request per URL, clearing
 * everything, and deleting or opening entries by URL, tag and name.
 */
package com.lorradex.bridge2;

import java.io.InputStream;

public interface ImageEngine {

    void setZoom(double zoom);

    void setDensity(double density);

    void setAlpha(double alpha);

    RequestBuilder createRequest(String url);

    void clearAll();

    boolean deleteEntry(String url, String tag, String name);

    InputStream openStream(String url, String tag);

    InputStream openTaggedStream(String url, String tag, String name);


}
