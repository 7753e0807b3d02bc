/*
 * Checks that SessionHolder gives one BridgeSession per web view, and that messages posted by the
 * page through the session's JavaScript interface reach the JsEventForwarder listener only after
 * the session is enabled and only for event names in the allowed set. Text that is not JSON goes
 * to the error callback instead.
 */
package com.app.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.app.bridge.BridgeSession;
import com.app.widget.SSWebView;
import com.lorradex.callback2.SdkContext;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SessionHolderTest {

    @Test
    public void pageEventsReachTheCallbackOnceTheSessionIsEnabled() throws Exception {
        SdkContext.init(RuntimeEnvironment.getApplication());
        SSWebView webView = new SSWebView(SdkContext.getContext());
        final List<String> events = new ArrayList<>();
        final List<String> errors = new ArrayList<>();
        JsEventForwarder forwarder = new JsEventForwarder((type, param) -> events.add(type + ":" + param.optInt("n")));
        SessionHolder holder = new SessionHolder();

        // The singleton set makes "click" the only allowed event. A second call for the same web
        // view returns the first session, even though all its callbacks are null.
        BridgeSession session = holder.getOrCreateSession(SdkContext.getContext(), webView, forwarder,
                (type, message) -> { }, Collections.singleton("click"), (message, error) -> errors.add(message));
        assertSame(session, holder.getOrCreateSession(SdkContext.getContext(), webView, forwarder,
                null, null, null));
        assertFalse(session.isEnabled());

        // The page reaches the session through the interface the session added to the web view.
        BridgeSession.JsInterface page = (BridgeSession.JsInterface)
                shadowOf(webView).getJavascriptInterface(BridgeSession.INTERFACE_NAME);
        // The session is still disabled, so this click must not reach the listener. The looper is
        // idled so that any delivery posted to the main thread would have run before the check.
        page.postMessage("{\"event\":\"click\",\"params\":{\"n\":1}}");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.isEmpty());

        session.setEnabled(true);
        // "click" with n 2 passes and "scroll" is dropped because it is not in the allowed set.
        // The raw text "not json" reaches the error callback as its message.
        page.postMessage("{\"event\":\"click\",\"params\":{\"n\":2}}");
        page.postMessage("{\"event\":\"scroll\",\"params\":{\"n\":3}}");
        page.postMessage("not json");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("click:2"), events);
        assertEquals(Collections.singletonList("not json"), errors);

        // A forwarder whose listener was cleared drops the event.
        forwarder.listener = null;
        // Calling dispatchEvent directly with a null listener adds nothing, so the list keeps its
        // single entry.
        forwarder.dispatchEvent("click", new JSONObject());
        assertEquals(1, events.size());
    }
}
