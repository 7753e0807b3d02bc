/*
 * Exercises RequestConfig's chained setters and their getters; the format goes in as an int and
 * comes back as a Format constant, with 7 giving REWARD and 6 giving UNKNOWN.
 */
package com.lorradex.config2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorradex.callback2.SdkContext;
import com.lorradex.format.Format;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RequestConfigTest {

    @Test
    public void requestConfigBuiltAndRead() {
        SdkContext.init(RuntimeEnvironment.getApplication());
        // Each setter returns the config, which lets the three settings chain onto the
        // constructor.
        RequestConfig config = new RequestConfig("5001", "key").setFormat(7).setRetryCount(2).setAutoPlay(true);

        assertEquals("5001", config.getAppId());
        assertEquals("key", config.getAppKey());
        assertEquals(Format.REWARD, config.getFormat());
        assertEquals(2, config.getRetryCount());
        assertTrue(config.getAutoPlay());
        // Visible and closable are never set, so this checks that both default to true.
        assertTrue(config.getVisible() && config.getClosable());
        // setFormat returns a config, so the chain reads the format back right after it is changed
        // to 6.
        assertEquals(Format.UNKNOWN, config.setFormat(6).getFormat());
    }
}
