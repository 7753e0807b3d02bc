/*
 * Robolectric test of the two in-memory caches, ByteArrayCache weighed by array length and
 * BitmapCache weighed by BitmapCache.sizeOf. Each keeps its total within the first constructor
 * argument and evicts the least recently used entry when a put overflows it; the test also covers
 * trimToFraction, a null key, remove's return value and clear.
 */
package com.lorradex.cache3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.lorradex.callback2.SdkContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MemoryCachesTest {

    // Entries are weighed in bytes; the cache keeps the most recently used within its size
    // and trims to a fraction of it.
    @Test
    public void cachesWeighBytesAndTrimToAFraction() {
        SdkContext.init(RuntimeEnvironment.getApplication());
        // Three 40-byte puts make 120 bytes against a limit of 100, so the third put evicts one
        // entry; reading a first leaves b as the least recently used.
        ByteArrayCache bytes = new ByteArrayCache(100, 0);
        assertTrue(bytes.put("a", new byte[40]));
        assertTrue(bytes.put("b", new byte[40]));
        bytes.get("a");
        assertTrue(bytes.put("c", new byte[40]));
        assertTrue(bytes.contains("a"));
        assertFalse(bytes.contains("b"));
        assertFalse(bytes.put(null, new byte[1]));
        // Half of 100 is 50, room for only one of the two 40-byte entries now held.
        bytes.trimToFraction(0.5);
        assertTrue(bytes.contains("a"));
        assertFalse(bytes.contains("c"));
        assertTrue(bytes.remove("a"));
        assertFalse(bytes.remove("a"));

        Bitmap bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        BitmapCache bitmaps = new BitmapCache(1000, 0);
        // 10 by 10 pixels at 4 bytes each for ARGB_8888 is 400; the third bitmap brings the total
        // to 1200, over 1000, so x is evicted.
        assertEquals(400, BitmapCache.sizeOf(bitmap));
        assertTrue(bitmaps.put("x", bitmap));
        assertTrue(bitmaps.put("y", Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
        assertTrue(bitmaps.put("z", Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
        assertNull(bitmaps.get("x"));
        bitmaps.clear();
        assertFalse(bitmaps.contains("z"));
    }
}
