/*
 * Checks that MapCache.getInstance returns one shared instance, and that getOrCreateMap creates a
 * map for a key on the first call and returns that same mutable map afterwards, so values put into
 * it are seen by later callers.
 */
package com.lorradex.cache4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import com.lorradex.callback2.SdkContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MapCacheTest {

    @Test
    public void mapPerKeyIsCreatedOnceAndShared() {
        SdkContext.init(RuntimeEnvironment.getApplication());
        MapCache cache = MapCache.getInstance();

        Map<String, Object> slot = cache.getOrCreateMap("slot");
        slot.put("ad", 7);

        assertSame(cache, MapCache.getInstance());
        assertSame(slot, MapCache.getInstance().getOrCreateMap("slot"));
        assertEquals(7, MapCache.getInstance().getOrCreateMap("slot").get("ad"));
        assertNotSame(slot, cache.getOrCreateMap("other"));
        // A new key gets its own empty map.
        assertEquals(0, cache.getOrCreateMap("other").size());
    }
}
