package com.lorradex.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.lorradex.ad.AdInfo;
import com.lorradex.callback2.SdkContext;
import com.lorradex.config.ConfigCache;
import com.lorradex.two.TncConfig;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {

    private Context app;

    @Before
    public void start() {
        app = RuntimeEnvironment.getApplication();
        SdkContext.init(app);
    }

    // The TNC config saved through one store is read back by another over the same file.
    @Test
    public void tncConfigKeepsItsIndexThroughTheConfigStore() {
        new TncConfig(new ConfigStore("tnc_store")).saveConfig(app, 1, "{\"ttl\":60}", 3);
        TncConfig reread = new TncConfig(new ConfigStore("tnc_store"));

        assertEquals("{\"ttl\":60}", reread.getConfig(app, 1, 3));
        assertEquals("", reread.getConfig(app, 1, 4));
        assertEquals("", new TncConfig(new ConfigStore("other_store")).getConfig(app, 1, 3));
    }

    // Slot configs loaded from an ad land in the SharedPreferences file the cache editor opens.
    @Test
    public void slotConfigIsWrittenThroughTheCacheEditor() throws Exception {
        ConfigCache.getInstance().loadFromJson(new AdInfo(new JSONObject("{\"config\":{\"feed_c_s\":2}}")));

        assertFalse(ConfigCache.getInstance().isEnabled(5));
        assertEquals(2, app.getSharedPreferences("sp_meta_common_config", Context.MODE_PRIVATE).getInt("feed_c_s", -9));
    }
}
