package com.lorradex.remote;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lorradex.bridge.JsonHandler;
import com.lorradex.bridge.JsonHandlerAdapter;
import com.lorradex.bridge4.ItemBridge;
import com.lorradex.bridge4.ItemStore;
import com.lorradex.bridge4.ProxyRoundTrip;
import com.lorradex.callback2.SdkContext;
import com.lorradex.service.ServiceStub;

import java.util.function.Function;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The remote event bridge and its listener proxy, bridge.JsonHandlerAdapter, and the
 * ServiceStub item store reached through ItemBridge.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteBridgesTest {

    @Before
    public void init() {
        SdkContext.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void theEventBridgeAndItsAdaptersCarryTheirCallsBothWays() throws Exception {
        ProxyRoundTrip.check(RemoteProxy.class, Bridge.class, true);
        ProxyRoundTrip.check(StringPairProxy.class, EventListener.class, false);
        ProxyRoundTrip.check(JsonHandlerAdapter.class, JsonHandler.class, false);
    }

    // post on a proxy built around a local listener reaches that listener.
    @Test
    public void aProxyAroundALocalListenerPostsToIt() {
        final String[] got = new String[2];
        EventListener proxy = new StringPairProxy((EventListener) (first, second) -> {
            got[0] = first;
            got[1] = second;
        });
        proxy.post("click", "ad-1");
        assertArrayEquals(new String[]{"click", "ad-1"}, got);
    }

    @Test
    public void aJsonHandlerAnswersThroughTwoHops() throws Exception {
        JsonHandler doubler = json -> new JSONObject().put("n", json.getInt("n") * 2);
        JsonHandler far = new JsonHandlerAdapter((Function) new JsonHandlerAdapter(doubler));
        assertEquals(42, far.handle(new JSONObject().put("n", 21)).getInt("n"));
    }

    @Test
    public void theItemStoreKeepsAndConvertsItemsAcrossTheBridge() {
        // The converters cross as FunctionResultHandler in both directions.
        ItemStore store = new ItemBridge((Function) new ServiceStub());
        store.putItem(2, "plain");
        store.putItemWithCallback(1, "ab", value -> value + "!");
        assertEquals("ab!", store.getItem(1));
        assertEquals(3, store.getItemWithCallback(1, value -> ((String) value).length()));
        assertEquals("plain", store.getItemWithCallback(2, null));
        // With a converter a null value is not stored, so the old item stays; a missing item skips
        // the converter.
        store.putItemWithCallback(1, null, value -> "never");
        assertEquals("ab!", store.getItem(1));
        assertNull(store.getItemWithCallback(9, value -> "never"));
        assertTrue(((Function) store).apply(ProxyRoundTrip.op(-5, null)) instanceof ServiceStub);
    }
}
