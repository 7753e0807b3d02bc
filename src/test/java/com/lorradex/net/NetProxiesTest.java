/*
 * Checks the network proxy classes: each of seven proxy and interface pairs goes through the
 * shared ProxyRoundTrip check, and a Response that has counters is passed through two nested
 * TransformerProxy layers to show that the object coming back still answers calls, including one
 * on its counters. ProxyRoundTrip.local builds an implementation of an interface whose calls go to
 * a Recorder, and that Recorder's method field is read afterwards.
 */
package com.lorradex.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.lorradex.bridge4.ProxyRoundTrip;
import com.lorradex.callback2.SdkContext;

import java.util.function.Function;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The net proxies carry RequestBuilder, Response, Outcome, Transformer, StreamParser, the
 * result listener and the counters both ways.
 */
@RunWith(RobolectricTestRunner.class)
public class NetProxiesTest {

    @Test
    public void everyNetProxyCarriesItsCallsBothWays() throws Exception {
        SdkContext.init(RuntimeEnvironment.getApplication());
        // Each row pairs a proxy class with the interface it carries; ResultListenerProxy goes
        // with CallbackHandler and CountersProxy with Metrics.
        Object[][] families = {
                {RequestBuilderProxy.class, RequestBuilder.class},
                {RemoteProxy.class, Response.class},
                {OutcomeProxy.class, Outcome.class},
                {TransformerProxy.class, Transformer.class},
                {StreamParserProxy.class, StreamParser.class},
                {ResultListenerProxy.class, CallbackHandler.class},
                {CountersProxy.class, Metrics.class},
        };
        for (Object[] family : families) {
            // Unlike the logging proxies check, these pass false as the third argument.
            ProxyRoundTrip.check((Class<?>) family[0], (Class<?>) family[1], false);
        }
    }

    @Test
    public void aResponseAndItsCountersCrossAsProxiesAndStillAnswer() {
        SdkContext.init(RuntimeEnvironment.getApplication());
        ProxyRoundTrip.Recorder counters = new ProxyRoundTrip.Recorder();
        Metrics metrics = ProxyRoundTrip.local(Metrics.class, counters);
        // The Response answers getCounters with the local Metrics, and all its other calls, such
        // as getStatusCode, fall through to the default Recorder behaviour.
        Response local = ProxyRoundTrip.local(Response.class, new ProxyRoundTrip.Recorder() {
            @Override
            public Object invoke(Object proxy, java.lang.reflect.Method m, Object[] a) throws Throwable {
                return m.getName().equals("getCounters") ? metrics : super.invoke(proxy, m, a);
            }
        });
        // A transformer on the far side hands the response back through two Function hops.
        Transformer identity = ProxyRoundTrip.local(Transformer.class, new ProxyRoundTrip.Recorder() {
            @Override
            public Object invoke(Object proxy, java.lang.reflect.Method m, Object[] a) throws Throwable {
                return m.getName().equals("transformResponse") ? a[0] : super.invoke(proxy, m, a);
            }
        });
        // The inner TransformerProxy wraps the local transformer, and the outer one takes it as a
        // raw Function, so transformResponse crosses two proxy layers before identity hands its
        // argument straight back.
        Response back = new TransformerProxy((Function) new TransformerProxy(identity)).transformResponse(local);
        assertEquals(7, back.getStatusCode());
        assertEquals(7000L, back.getCounters().getElapsed());
        // The counters Recorder last saw getElapsed, so the call crossed back to the local
        // Metrics; assertSame works here because reflected method names are interned strings.
        assertSame("getElapsed", counters.method.getName());
    }
}
