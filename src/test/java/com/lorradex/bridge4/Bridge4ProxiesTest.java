/*
 * Tests that each bridge4 proxy class, and each callback, bridge3 and prefs adapter, carries every
 * interface call from a far instance through a Function to a local object and back, with
 * ProxyRoundTrip doing the generic round trip. A table pairs each proxy class with its interface
 * and is run through ProxyRoundTrip.check, which also exercises the -5 and -4 codes. Three focused
 * tests then follow single paths: MessageBridge serving its target directly and through a far
 * side, ListenerWrapper carrying a delegate's exception back to the caller, and a Preferences
 * argument arriving on the local side as the very same object.
 */
package com.lorradex.bridge4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Message;

import com.lorradex.bridge3.ClientApi;
import com.lorradex.bridge3.ClientBridge;
import com.lorradex.bridge3.RecordInfo;
import com.lorradex.bridge3.ResponseBridge;
import com.lorradex.callback.Callback;
import com.lorradex.callback.CallbackBridge;
import com.lorradex.callback.Cursor2;
import com.lorradex.callback.Cursor2Adapter;
import com.lorradex.callback.FunctionResultHandler;
import com.lorradex.callback.Listener;
import com.lorradex.callback.ListenerAdapter;
import com.lorradex.callback.ResultHandler;
import com.lorradex.callback2.SdkContext;
import com.lorradex.prefs.EditorStorage;
import com.lorradex.prefs.EditorStorageWrapper;
import com.lorradex.prefs.InputChannel;
import com.lorradex.prefs.InputChannelProxy;
import com.lorradex.prefs.PreferencesStorageWrapper;
import com.lorradex.storage.PreferencesStorage;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The bridge4 service proxies and the callback, bridge3 and prefs adapters they hand out,
 * each carrying every call both ways with its codes, -4 and -5.
 */
@RunWith(RobolectricTestRunner.class)
public class Bridge4ProxiesTest {

    /**
     * Runs before every test, so each proxy the tests build sees SdkContext holding the
     * Robolectric application.
     */
    @Before
    public void init() {
        SdkContext.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void everyServiceProxyCarriesItsCallsBothWays() throws Exception {
        // Each row is {proxy class, interface}, and check needs a public constructor for each
        // form; for the first row it builds new AppContextProxy(localAppContext) as the near side
        // and then new AppContextProxy(near) as the far side.
        Object[][] families = {
                {AppContextProxy.class, AppContext.class},
                {BundleProxy.class, BundleHandler.class},
                {ClientProxy.class, ClientFactory.class},
                {CounterBridge.class, ValueSource.class},
                {DeviceInfoProxy.class, DeviceProfile.class},
                {DispatchStub.class, DispatchTarget.class},
                {ItemBridge.class, ItemStore.class},
                {JsonSenderProxy.class, JsonSender.class},
                {ListenerBridge.class, ListenerTarget.class},
                {ListenerWrapper.class, EventReporter.class},
                {PrefsBridge.class, KeyValueStore.class},
                {RangeProxy.class, RangeHandler.class},
                {RemoteBridge.class, BridgeService.class},
                {RemoteProxy.class, ExtendedProfile.class},
                {RemoteSessionBridge.class, Preferences.class},
                {SettingsProxy.class, CsjSettings.class},
                {StatusSourceProxy.class, AppProcess.class},
                {StoreProxy.class, CipherCodec.class},
                {ThreadDispatcherProxy.class, ThreadDispatcher.class},
                {CallbackBridge.class, Callback.class},
                {Cursor2Adapter.class, Cursor2.class},
                {FunctionResultHandler.class, ResultHandler.class},
                {ListenerAdapter.class, Listener.class},
                {ClientBridge.class, ClientApi.class},
                {ResponseBridge.class, RecordInfo.class},
                {EditorStorageWrapper.class, EditorStorage.class},
                {InputChannelProxy.class, InputChannel.class},
                {PreferencesStorageWrapper.class, PreferencesStorage.class},
        };
        for (Object[] family : families) {
            // Passing true adds the -5 and -4 checks for each row; the first failing row ends the
            // test, so rows after it go unchecked.
            ProxyRoundTrip.check((Class<?>) family[0], (Class<?>) family[1], true);
        }
        // MessageBridge has no -4 or -5.
        ProxyRoundTrip.check(MessageBridge.class, ThreadDispatcher.MessageCallback.class, false);
    }

    @Test
    public void messageBridgeDeliversToItsLocalTarget() {
        List<Message> got = new ArrayList<>();
        // The method reference is cast so that the constructor taking the callback is chosen, not
        // the one taking a Function.
        MessageBridge local = new MessageBridge((ThreadDispatcher.MessageCallback) got::add);
        Message msg = Message.obtain(null, 5);
        // Called directly it serves the target; no Function is needed.
        local.onMessage(msg);
        // Called through a far side, command 1 reaches the same target.
        new MessageBridge((Function) local).onMessage(msg);
        // One message arrives from the direct call and one from the far side, so a count of 2
        // shows that both paths reach the target.
        assertEquals(2, got.size());
        // The second delivery must be the identical Message instance, not a copy.
        assertSame(msg, got.get(1));
    }

    @Test
    public void listenerWrapperPassesTheDelegatesFailureOn() {
        // Only checkPermission throws; every other method records and answers as a plain Recorder.
        EventReporter failing = ProxyRoundTrip.local(EventReporter.class, new ProxyRoundTrip.Recorder() {
            @Override
            public Object invoke(Object proxy, java.lang.reflect.Method m, Object[] a) throws Throwable {
                if (m.getName().equals("checkPermission")) {
                    throw new Exception("denied");
                }
                return super.invoke(proxy, m, a);
            }
        });
        try {
            // The inner wrapper holds the failing reporter and the outer one reaches it through
            // the Function, so the exception has to cross back over the bridge.
            new ListenerWrapper((Function) new ListenerWrapper(failing)).checkPermission("p", "a");
            // Reached only if no exception came back, which fails the test.
            fail();
        } catch (RuntimeException e) {
            // The message includes the exception's text, so a failure shows what actually arrived.
            assertTrue(String.valueOf(e), String.valueOf(e).contains("denied"));
        }
    }

    @Test
    public void aPreferencesCrossesAsItsKeyAndIsResolvedAgain() {
        ProxyRoundTrip.Recorder recorder = new ProxyRoundTrip.Recorder();
        // This returns the shared Preferences sample, whose getKey answers a fixed key, so every
        // call gets the same instance.
        Preferences prefs = (Preferences) ProxyRoundTrip.sample(Preferences.class, 1);
        // The far ClientProxy wraps a near ClientProxy, which wraps the recording ClientFactory.
        ClientFactory far = new ClientProxy((Function) new ClientProxy(ProxyRoundTrip.local(ClientFactory.class, recorder)));
        far.openInputChannel(prefs, "name", 3, null);
        // assertSame, not just a type check: the Preferences must come out on the local side as
        // the original object.
        assertSame(prefs, recorder.args[0]);
        // The int argument in slot 2 crosses unchanged beside the Preferences.
        assertEquals(3, recorder.args[2]);
    }
}
