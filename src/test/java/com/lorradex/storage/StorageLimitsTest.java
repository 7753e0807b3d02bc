/*
 * Checks the static StorageLimits after SdkContext.init: three byte limits (500 KB, 5 MB and 30
 * MB), a total cap of 10 MB and a file count of 50. It also checks that setAppVersion keeps the
 * last non-empty version it was given.
 */
package com.lorradex.storage;

import static org.junit.Assert.assertEquals;

import com.lorradex.callback2.SdkContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StorageLimitsTest {

    @Test
    public void limitsAndAppVersion() {
        SdkContext.init(RuntimeEnvironment.getApplication());

        assertEquals(500L * 1024, StorageLimits.smallFileLimit);
        assertEquals(50L, StorageLimits.fileCountLimit);
        assertEquals(5L * 1024 * 1024, StorageLimits.mediumCacheLimit);
        assertEquals(30L * 1024 * 1024, StorageLimits.largeCacheLimit);
        assertEquals(10L * 1024 * 1024, StorageLimits.totalCacheLimit);

        StorageLimits.setAppVersion("2.1.0");
        // The empty and null versions are ignored, so "2.1.0" stays.
        StorageLimits.setAppVersion("");
        StorageLimits.setAppVersion(null);
        assertEquals("2.1.0", StorageLimits.appVersion);
    }
}
