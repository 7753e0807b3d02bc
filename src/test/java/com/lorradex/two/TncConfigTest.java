/*
 * Checks that a saved type-2 config reads back empty while a saved type-1 config reads back its
 * JSON, and that a TncConfig built without a store returns empty.
 */
package com.lorradex.two;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.lorradex.callback2.SdkContext;
import com.lorradex.storage.ConfigStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TncConfigTest {

    @Test
    public void onlyTypeOneIsKept() {
        Context app = RuntimeEnvironment.getApplication();
        SdkContext.init(app);
        TncConfig config = new TncConfig(new ConfigStore("tnc_types"));
        config.saveConfig(app, 2, "{\"ttl\":1}", 0);
        config.saveConfig(app, 1, "{\"ttl\":2}", 0);

        assertEquals("", config.getConfig(app, 2, 0));
        assertEquals("{\"ttl\":2}", config.getConfig(app, 1, 0));
        // A null store gives an empty string, not an exception.
        assertEquals("", new TncConfig(null).getConfig(app, 1, 0));
    }
}
