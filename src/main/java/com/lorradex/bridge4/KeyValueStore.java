/*
 * Declares string-keyed storage with string writes and typed reads by key.
 */
package com.lorradex.bridge4;

public interface KeyValueStore {
   void putValue(String key,String value);
   String getValue(String key);
   int getIntValue(String key);
   long getLongValue(String key);
   boolean getBooleanValue(String key);
}
