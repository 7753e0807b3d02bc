/*
 * Checks that PluginWrapper reads its values from a host value set built on a SparseArray keyed by
 * Handle constants, with defaults when values are absent. The first test covers the getters, the
 * volume rule for kind 5 with and without extra info, and the copy constructor, which keeps the
 * values and the label but gets fresh settings and its own args. The second covers another kind, a
 * null value set and a null wrapper to copy from.
 */
package com.lorradex.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.SparseArray;

import com.bykv.vk.openvk.api.proto.PluginValueSet;
import com.lorradex.callback2.SdkContext;
import com.lorradex.extra.ExtraConfig;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PluginWrapperTest {

    // The wrapper answers from the host's value set, writes its setters into the args it
    // hands on, and a copy carries the values but starts with fresh settings.
    @Test
    public void wrapperOverHostValueSet() {
        SdkContext.init(RuntimeEnvironment.getApplication());
        SparseArray<Object> array = new SparseArray<>();
        array.put(Handle.KEY_HOST, "ads.example");
        array.put(Handle.KEY_PORT, 8443);
        array.put(Handle.KEY_SCALE, 1.5d);
        array.put(Handle.KEY_VOLUME, 7);
        Map<String, Object> params = new HashMap<>();
        params.put("use_share_cache", Boolean.TRUE);
        array.put(Handle.KEY_PARAMS, params);
        // Kind 5 and the label "bulletin" are passed beside the value set.
        PluginWrapper wrapper = new PluginWrapper(5, new PluginValueSet(array), "bulletin");

        assertEquals("ads.example", wrapper.getHost());
        assertEquals(8443, wrapper.getPort());
        assertEquals(1.5f, wrapper.getScale(), 0f);
        assertEquals(5, wrapper.getMaxRetries());
        // No limit is set anywhere, and -1 comes back.
        assertEquals(-1, wrapper.getLimit());
        // Comes from the use_share_cache entry in the params map stored under KEY_PARAMS.
        assertTrue(wrapper.isShareCacheEnabled());
        // Kind 5 reads the volume: the model's 7 clamps to 3, a nonzero extra level wins.
        assertEquals(3, wrapper.getVolume());
        ExtraConfig extra = new ExtraConfig();
        extra.level = 2;
        wrapper.setExtraInfo(extra);
        // Extra level 2 is nonzero, so it replaces the clamped model value 3.
        assertEquals(2, wrapper.getVolume());

        wrapper.setLimit(4);
        wrapper.setTitle("t");
        // At this point the source wrapper has limit 4 and title "t".
        PluginWrapper copy = new PluginWrapper(wrapper);
        assertEquals(4, copy.getLimit());
        assertEquals("ads.example", copy.getHost());
        assertEquals("bulletin", copy.getLabel());
        // The title belongs to the settings, which start fresh in the copy, so it reads as empty.
        assertEquals("", copy.getTitle());
        assertEquals("t", wrapper.getTitle());
        // The copy's args are its own.
        copy.setLimit(9);
        // Changing the copy's limit to 9 leaves the source at 4, so the args are not shared.
        assertEquals(4, wrapper.getLimit());
    }

    @Test
    public void kindsOtherThan5And9AndMissingValues() {
        SdkContext.init(RuntimeEnvironment.getApplication());
        // Kind 3, a value set over a null array and a null label.
        PluginWrapper wrapper = new PluginWrapper(3, new PluginValueSet(null), null);
        // Kind 3 gives volume 1 without reading the value set.
        assertEquals(1, wrapper.getVolume());
        assertFalse(wrapper.isShareCacheEnabled());
        assertEquals("", wrapper.getHost());
        assertNull(wrapper.getHandler());
        // A null source wrapper gives a wrapper with default values and empty args.
        PluginWrapper empty = new PluginWrapper((PluginWrapper) null);
        assertEquals(-1, empty.getLimit());
        assertEquals(0, empty.getArgs().size());
    }
}
