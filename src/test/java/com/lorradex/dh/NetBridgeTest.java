/*
 * Tests NetBridge, which routes URL resolution and event logging to methods the host registers by
 * number on a target object. The static calls go through whichever bridge BridgeRegistry holds,
 * and with none registered the URL is returned unchanged. Registered methods are called through
 * reflection on the target. The @After hook clears the registration so other tests see no bridge.
 */
package com.lorradex.dh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lorradex.adcache.HttpClientFactory;
import com.lorradex.bridge4.CipherCodec;
import com.lorradex.callback2.SdkContext;
import com.lorradex.lpr.BridgeRegistry;
import com.lorradex.request.HttpRequest;
import com.lorradex.service.ServiceLocator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The net bridge calls the host's registered methods. */
@RunWith(RobolectricTestRunner.class)
public class NetBridgeTest {

    /** The host's side: the methods it registers with the bridge. */
    public static class Host {
        /**
         * Events passed to log are kept in call order, so the test can read the second one.
         */
        public final List<Map<String, Object>> logged = new ArrayList<>();

        /**
         * Returns the rewritten URL under "url" and extra request headers under "header"; the test
         * shows both are applied to the request.
         */
        public Map<String, Object> resolve(String url) {
            Map<String, Object> out = new HashMap<>();
            out.put("url", url.replace("api.example", "edge.example"));
            out.put("header", Collections.singletonMap("X-Edge", "1"));
            return out;
        }

        public void log(HashMap<String, Object> event) {
            logged.add(event);
        }
    }

    @After
    public void unregister() {
        // Registering null under "" undoes the registration made in the test.
        BridgeRegistry.register("", null);
    }

    @Test
    public void urlsAndEventsGoThroughTheRegisteredHostBridge() throws Exception {
        SdkContext.init(RuntimeEnvironment.getApplication());
        // The request object is passed to resolveUrl, which adds any host headers to it.
        HttpRequest request = (HttpRequest) HttpClientFactory.createPostRequest("https://api.example/x");
        // Without a host bridge the URL is kept.
        assertEquals("https://api.example/x", NetBridge.resolveUrl(request, "https://api.example/x"));

        Host host = new Host();
        NetBridge bridge = new NetBridge();
        bridge.setTarget(host);
        // Number 1 resolves URLs; 2 and 3 both call log, with logEvent using 2 and reportEvent 3
        // here.
        bridge.registerMethod(1, Host.class.getMethod("resolve", String.class));
        bridge.registerMethod(2, Host.class.getMethod("log", HashMap.class));
        bridge.registerMethod(3, Host.class.getMethod("log", HashMap.class));
        BridgeRegistry.register("", bridge);

        // With the bridge registered, the host's result replaces the URL and its header map is
        // added to request.headers.
        assertEquals("https://edge.example/x", NetBridge.resolveUrl(request, "https://api.example/x"));
        assertEquals("1", request.headers.get("X-Edge"));

        NetBridge.logEvent(new JSONObject().put("event", "load"), 2);
        NetBridge.reportEvent(new JSONObject().put("event", "show"), 3);
        // A null event passed to reportEvent leads to no host call, so only two entries are
        // logged.
        NetBridge.reportEvent(null, 3);
        assertEquals(2, host.logged.size());
        // The second entry carries the method number 3 as its type, plus a body string.
        assertEquals(3, host.logged.get(1).get("type"));
        // The body is sealed by encrypt_service: the cypher 3 envelope reads back to the event.
        JSONObject envelope = new JSONObject((String) host.logged.get(1).get("body"));
        assertEquals(3, envelope.getInt("cypher"));
        // The codec registered as encrypt_service reads the envelope's message back.
        CipherCodec codec = ServiceLocator.get("encrypt_service");
        assertEquals("show", new JSONObject(codec.sign(envelope.getString("message"))).getString("event"));
        // An unregistered method number gives null.
        assertNull(bridge.call(9));
    }
}
