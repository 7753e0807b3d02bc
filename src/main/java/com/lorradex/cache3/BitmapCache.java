/*
 * Keeps decoded bitmaps in an android.util.LruCache keyed by string, with the budget counted in
 * bytes rather than entries. The anonymous subclass charges each entry the size reported by the
 * static sizeOf, so the least recently used bitmaps are evicted once their total memory passes
 * maxBytes. put, get, contains and remove go straight to that cache, while clear and
 * trimToFraction shrink it against the same byte budget.
 */
package com.lorradex.cache3;

import android.graphics.Bitmap;
import android.os.Build;

import com.lorradex.bridge2.ImageCache;
import com.lorradex.meta.ClassMeta;
import android.util.LruCache;

@ClassMeta(values = {0,1,657,26})
public class BitmapCache implements ImageCache
{
    public int kind;
    // Byte budget given to the LruCache and also the base that trimToFraction scales.
    public int maxBytes;
    public  LruCache<String, Bitmap>        cache;

    public BitmapCache(int maxSize, int kindInfo)
    {
        maxBytes = maxSize;
        kind = kindInfo;
      cache=new LruCache<String, Bitmap>(maxBytes)
      {

          @Override public int sizeOf(String key,
            Bitmap value)

        {
            if (value == null)
            {
                return 0;
            }

            int bmpSize = BitmapCache.sizeOf(value);
            return bmpSize;
        }
      };
    }

    @Override
    public boolean put(String key, Bitmap val)
    {
        // LruCache.put throws on a null key or value, so such input is refused here with false
        // instead.
        if ((key == null) || (val == null))
        {
            return false;
        }

        cache.put(key, val);
        return true;
    }

    @Override
    public Bitmap get(String key)
    {
        Bitmap rst = cache.get(key);

        return rst;
    }

    @Override
    public void clear()
    {
       trimToFraction(0);
    }

    @Override
    public boolean contains(String key)
    {
        // Reading through get counts as a use, so a checked entry moves to the most recently used
        // end and is evicted later.
        Bitmap bmp = cache.get(key);
        boolean rst = ((bmp != null) ? true : false);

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
            // The product is truncated toward zero: with maxBytes 4194304 and fraction 0.5 the
            // cache is cut to 2097152 bytes, and fraction 0 empties it, which is how clear works.
            cache.trimToSize((int) (fraction * maxBytes));
        }
        else
        {
            // On older platform levels the whole cache is evicted, whatever fraction is asked for.
            cache.evictAll();
        }
    }

    /**
     * 返回Bitmap对应分配的内存字节大小
     */
    @SuppressWarnings("deprecation")
    public static int sizeOf(Bitmap value) {

        if (value == null)
        {
            return 0;
        }
        final int kit_kat = 19;
        final int honeycomb_mr1 = 12;
        // From API 19 the count is the full allocation, which can exceed the current pixel size
        // when a bitmap's memory has been reused.
        if (Build.VERSION.SDK_INT >= kit_kat)
        {
            return value.getAllocationByteCount();
        }

        if (Build.VERSION.SDK_INT >= honeycomb_mr1)
        {
            return value.getByteCount();
        }

        // Oldest fallback is row stride times height, e.g. 400 bytes per row for a 100-pixel-wide
        // ARGB_8888 bitmap times 50 rows gives 20000.
        return value.getRowBytes() * value.getHeight();
    }
}
