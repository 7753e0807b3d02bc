/*
 * Compares two property readers under Robolectric's shadowed system properties, with SdkContext
 * initialised before each test. ChainedPropertyReader returns typed values read from the
 * properties. SystemPropertiesReader returns "", 0, 0L or false for a key that is missing or does
 * not parse.
 */
package com.lorradex.sysprops;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorradex.callback2.SdkContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class PropertyReaderTest {

    @Before
    public void start() {
        SdkContext.init(RuntimeEnvironment.getApplication());
    }

    // Typed reads come from android.os.SystemProperties, not from the fallback defaults.
    @Test
    public void chainedReaderReadsTypedSystemProperties() {
        // The override creates the flag, so true must come from the property itself.
        ShadowSystemProperties.override("debug.lorradex.flag", "true");
        ChainedPropertyReader reader = new ChainedPropertyReader();

        // The test expects Robolectric to report SDK level 35, read both as text and parsed as a
        // number.
        assertEquals("35", reader.getValue("ro.build.version.sdk"));
        assertEquals(35, reader.getIntValue("ro.build.version.sdk"));
        assertEquals(35L, reader.getLongValue("ro.build.version.sdk"));
        assertTrue(reader.getBooleanValue("debug.lorradex.flag"));
    }

    @Test
    public void missingOrMalformedPropertiesReadAsDefaults() {
        // "many" does not parse as a number, so the int read gives 0.
        ShadowSystemProperties.override("debug.lorradex.count", "many");
        SystemPropertiesReader reader = new SystemPropertiesReader();

        assertEquals("", reader.getValue("debug.lorradex.none"));
        assertEquals(0, reader.getIntValue("debug.lorradex.count"));
        assertEquals(0L, reader.getLongValue("debug.lorradex.none"));
        assertFalse(reader.getBooleanValue("debug.lorradex.none"));
    }
}
