/*
 * Initializes SdkContext and runs the shared ProxyRoundTrip check on the remote proxies for
 * Analytics and Logger, passing true as the third argument where the net proxy test passes false.
 */
package com.lorradex.logging;

import com.lorradex.bridge4.ProxyRoundTrip;
import com.lorradex.callback2.SdkContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The Analytics and Logger proxies carry every call both ways, with -4 and -5.
 */
@RunWith(RobolectricTestRunner.class)
public class LoggingProxiesTest {

    @Test
    public void analyticsAndLoggerCarryTheirCallsBothWays() throws Exception {
        SdkContext.init(RuntimeEnvironment.getApplication());
        ProxyRoundTrip.check(RemoteAnalyticsProxy.class, Analytics.class, true);
        ProxyRoundTrip.check(RemoteLoggerProxy.class, Logger.class, true);
    }
}
