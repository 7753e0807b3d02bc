/*
 * Checks that VersionInfo's SDK version matches the build constant after init. A four-part channel
 * gives its first three parts as the prefix, and a three-part one gives an empty prefix.
 */
package com.lorradex.version;

import static org.junit.Assert.assertEquals;

import com.lorradex.callback2.AppConstants;
import com.lorradex.callback2.SdkContext;
import com.lorradex.storage.StorageLimits;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VersionInfoTest {

    @Test
    public void versionFromTheBuildAndTheChannel() {
        SdkContext.init(RuntimeEnvironment.getApplication());
        assertEquals(AppConstants.SDK_VERSION, VersionInfo.sdkVersion);

        StorageLimits.channel = "5.1.0.3";
        assertEquals("5.1.0", VersionInfo.getVersionPrefix());
        StorageLimits.channel = "5.1.0";
        assertEquals("", VersionInfo.getVersionPrefix());
        // The channel is static, so it is cleared to keep later tests in the process from seeing
        // it.
        StorageLimits.channel = "";
    }
}
