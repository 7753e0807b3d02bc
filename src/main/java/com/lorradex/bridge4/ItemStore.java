/*
 * Integer-keyed get and put of Object values, each with a variant that also takes a ResultHandler.
 */
package com.lorradex.bridge4;

import com.lorradex.callback.ResultHandler;

public interface ItemStore {

    Object getItem(int key);

    void putItem(int key, Object value);

    Object getItemWithCallback(int key, ResultHandler callback);

    void putItemWithCallback(int key, Object value, ResultHandler callback);

}
