/*
 * Caches byte arrays by string key in an android.util.LruCache whose entries are weighed by array
 * length, so maxBytes caps the total bytes held and the least recently used arrays go first. The
 * methods behave like the bitmap cache: null keys or values are refused with false, contains reads
 * through get, and clear trims the cache to zero.
 */
package com.lorradex.cache3;

import android.os.Build;

import com.lorradex.bridge2.ByteCache;
import com.lorradex.meta.ClassMeta;
import android.util.LruCache;

@ClassMeta(values = {0,1,657,8})
public class ByteArrayCache implements ByteCache
{
    public int kind;
    public int maxBytes;
    public  LruCache<String, byte[]>       cache;

    public ByteArrayCache(int maxSize, int arrayKind)
    {
        maxBytes = maxSize;
        kind = arrayKind;
        cache= new LruCache<String, byte[]>(maxBytes)
      {

          @Override public int sizeOf(String key, byte[] value) {

              // A 1024-byte array costs 1024 of the budget, so a budget of 4096 holds at most four
              // such arrays.
              return (value ==
                null) ? 0 : value.length;
          }
      };
    }

    @Override
    public boolean put(String key, byte[] val)
    {
        if ((key == null) || (val == null))
        {
            return false;
        }

        cache.put(key, val);
        return true;
    }

    @Override
    public byte[] get(String key)
    {
        byte[] rst = cache.get(key);

        return rst;
    }

    @Override
    public  void clear()
    {
       trimToFraction(0);
    }

    @Override
    public boolean contains(String key)
    {
        byte[] bytes = cache.get(key);
        boolean rst = ((bytes != null) ? true :
          false);

        return rst;
    }

    @Override
    public boolean remove(String key)
    {
        // Null keys are never held, so they remove nothing.
        if (key == null)
        {
            return false;
        }

        return cache.remove(key) != null;
    }

    @Override
    public void trimToFraction(double fraction)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            // Example: maxBytes 1000 and fraction 0.25 trim to 250 bytes; below API 17 everything
            // is evicted instead.
            cache.trimToSize((int) (fraction * maxBytes));
        }
        else
        {
            cache.evictAll();
        }
    }
}
