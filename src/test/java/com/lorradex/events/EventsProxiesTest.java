/*
 * Checks under Robolectric that six events proxy classes each carry calls both ways, by pairing
 * each proxy with the type it stands for and passing every pair to a shared round-trip checker
 * once the SDK context is set.
 */
package com.lorradex.events;

import com.lorradex.bridge4.ProxyRoundTrip;
import com.lorradex.callback2.SdkContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The events proxies (ClientInfo, EventInfo, EventSender, JsonHandler, Reporter, Session)
 * carry every call both ways.
 */
@RunWith(RobolectricTestRunner.class)
public class EventsProxiesTest {

    @Test
    public void everyEventsProxyCarriesItsCallsBothWays() throws Exception {
        SdkContext.init(RuntimeEnvironment.getApplication());
        // Each row holds the proxy class first and its type second, the order in which the loop
        // casts them for the checker.
        Object[][] families = {
                {ClientInfoProxy.class, ClientInfo.class},
                {EventInfoProxy.class, EventInfo.class},
                {EventSenderProxy.class, EventSender.class},
                {JsonHandlerProxy.class, JsonHandler.class},
                {ReporterProxy.class, Reporter.class},
                {SessionProxy.class, Session.class},
        };
        for (Object[] family : families) {
            ProxyRoundTrip.check((Class<?>) family[0], (Class<?>) family[1], false);
        }
    }
}
