/*
 * Tests the services that ServiceLocator hands out by string name after SdkContext.init, which
 * runs before each test. It checks that names resolve to the expected types and that each name
 * gives one shared instance, with null for unknown names. It also covers handlers and executors
 * from the thread service, and round trips and integrity checks in the cipher. The device profile
 * is read against shadowed Settings and connectivity. The settings service serves defaults until a
 * document is stored and then answers through two proxies, and the app-process service is checked
 * last.
 */
package com.lorradex.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.lorradex.bridge4.AppProcess;
import com.lorradex.bridge4.BridgeService;
import com.lorradex.bridge4.CipherCodec;
import com.lorradex.bridge4.CsjSettings;
import com.lorradex.bridge4.ExtendedProfile;
import com.lorradex.bridge4.ThreadDispatcher;
import com.lorradex.bridge4.ValueSource;
import com.lorradex.callback2.SdkContext;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The services of the program, each resolved by name after SdkContext.init and doing its job on
 * real input.
 */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
    private Application app;

    @Before
    public void init() {
        app = RuntimeEnvironment.getApplication();
        SdkContext.init(app);
    }

    @Test
    public void theServicesResolveByNameOncePerName() {
        assertTrue(ServiceLocator.get("thread_service") instanceof ThreadDispatcher);
        assertTrue(ServiceLocator.get("encrypt_service") instanceof CipherCodec);
        assertTrue(ServiceLocator.get("device_info_new") instanceof ExtendedProfile);
        assertTrue(ServiceLocator.get("csj_settings") instanceof CsjSettings);
        assertTrue(ServiceLocator.get("app_process") instanceof AppProcess);
        assertTrue(ServiceLocator.get("mediation_settings") instanceof ValueSource);
        assertTrue(ServiceLocator.get("embed_applog") instanceof BridgeService);
        // The owner argument does not change the result: the name alone picks the instance.
        assertSame(ServiceLocator.get("csj_settings"), ServiceLocator.get("csj_settings", "owner"));
        // An unknown name gives null instead of throwing, and so does its plugin info below.
        assertNull(ServiceLocator.get("no_such_service"));
        assertEquals(app.getPackageName(), ServiceLocator.getInstance().getPluginInfo("csj_settings").packageName);
        assertNull(ServiceLocator.getInstance().getPluginInfo("no_such_service"));
    }

    @Test
    public void theThreadServiceRunsTasksOnNamedThreads() throws Exception {
        ThreadDispatcher threads = ServiceLocator.get("thread_service");
        AtomicReference<String> ran = new AtomicReference<>();
        // The count is 2 because the posted runnable and the message callback each count down
        // once; await gives up after 5 s.
        CountDownLatch done = new CountDownLatch(2);
        // Runnables posted to this handler run on a thread named after the argument.
        Handler handler = threads.createHandler("sdk-named");
        handler.post(() -> {
            ran.set(Thread.currentThread().getName());
            done.countDown();
        });
        List<Integer> messages = new ArrayList<>();
        // This handler passes each message to the callback, so the value 42 sent below should
        // arrive as msg.what.
        Handler named = threads.createNamedHandler(msg -> {
            messages.add(msg.what);
            done.countDown();
        }, "sdk-messages");
        named.sendMessage(Message.obtain(named, 42));
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals("sdk-named", ran.get());
        assertEquals(42, (int) messages.get(0));
        assertEquals("sdk-messages", named.getLooper().getThread().getName());
        threads.quitHandler(handler);

        AtomicReference<String> background = new AtomicReference<>();
        // get blocks until the task has run, so the thread name is set before it is checked.
        threads.getBackgroundExecutor().submit(() -> background.set(Thread.currentThread().getName())).get(5, TimeUnit.SECONDS);
        assertTrue(background.get(), background.get().startsWith("lorradex-background-"));
        // The scheduled executor returns the callable's result after its 10 ms delay.
        assertEquals(7, (int) threads.getScheduledExecutor().schedule(() -> 7, 10, TimeUnit.MILLISECONDS).get(5, TimeUnit.SECONDS));
    }

    @Test
    public void theCipherReadsBackWhatItWrites() {
        CipherCodec cipher = ServiceLocator.get("encrypt_service");
        // The service outlives the test's application, so it drops the key it holds first.
        cipher.reset();
        assertTrue(cipher.isActive());
        byte[] plain = "{\"state_code\":20000}".getBytes(StandardCharsets.UTF_8);
        byte[] sealed = cipher.encrypt(plain);
        // ISO-8859-1 maps each byte to one char, so the substring search runs over the raw
        // encrypted bytes.
        assertFalse(new String(sealed, StandardCharsets.ISO_8859_1).contains("state_code"));
        // Encrypting the same input twice gives different bytes, yet both decrypt to the input.
        assertNotEquals(new String(sealed, StandardCharsets.ISO_8859_1), new String(cipher.encrypt(plain), StandardCharsets.ISO_8859_1));
        assertArrayEquals(plain, cipher.decrypt(sealed));
        assertEquals("héllo", cipher.decode(cipher.encode("héllo")));
        // sign reverses hashString here, giving back the original JSON text.
        assertEquals("{\"did\":\"1\"}", cipher.sign(cipher.hashString("{\"did\":\"1\"}")));
        // A changed byte fails the check instead of giving wrong text.
        sealed[sealed.length - 1] ^= 1;
        assertNull(cipher.decrypt(sealed));
        // Input that sign cannot read gives null, not an exception.
        assertNull(cipher.sign("zz"));
        // After a reset the key is read back from storage, so old text still opens.
        String kept = cipher.encode("kept");
        cipher.reset();
        // getCount goes from 0 to 1 on the first decode after reset, when the key is read back.
        assertEquals(0, cipher.getCount());
        assertEquals("kept", cipher.decode(kept));
        assertEquals(1, cipher.getCount());
    }

    @Test
    public void theDeviceProfileReadsTheDevice() {
        // The shadowed ANDROID_ID is what getHostName returns.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        ExtendedProfile profile = ServiceLocator.get("device_info_new");
        assertEquals("a1b2c3", profile.getHostName());
        assertEquals(Build.MODEL, profile.getHostAddress());
        assertTrue(profile.getFlagText(false).contains(Build.MODEL));
        assertEquals(2, profile.getFlagList(false).length);
        assertEquals(app.getPackageName(), profile.getDomain());

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // An active Wi-Fi network reads as code 4; below, LTE reads as 5 and no active network as
        // 0.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(4, profile.getTimestampCode(0));
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
        // A reading younger than the given age is kept; age 0 reads again.
        assertEquals(4, profile.getTimestampCode(60000L));
        assertEquals(5, profile.getTimestampCode(0));
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(0, profile.getTimestampCode(0));
    }

    @Test
    public void theSettingsServeDefaultsUntilAFetchStoresADocument() throws Exception {
        SettingsService settings = ServiceLocator.get("csj_settings");
        // Storing null clears any document, so the checks below see the defaults: no JSON, an
        // empty URL, cypher 4 off and mediation inactive.
        settings.storeSettings(null);
        assertNull(settings.getSettingsJson());
        assertEquals("", settings.getUrl());
        assertFalse(settings.isCypherV4Enabled());
        assertFalse(((ValueSource) ServiceLocator.get("mediation_settings")).isActive());

        JSONObject doc = new JSONObject()
                .put("applog_url", "http://127.0.0.1:8080/applog")
                .put("cypher_v4", true)
                .put("dc_threshold", 3)
                .put("dc_hosts", new JSONObject().put("10.0.0.2", new JSONArray().put("10.1.1.1")))
                .put("mediation", new JSONObject().put("name", "m").put("enable", true).put("adn", new JSONArray().put("a").put("b")));
        settings.storeSettings(doc);
        // The service is wrapped in one SettingsProxy and that in a second, so every value below
        // goes through two layers.
        CsjSettings far = new com.lorradex.bridge4.SettingsProxy((Function) new com.lorradex.bridge4.SettingsProxy(settings));
        // The same document object comes back, not a copy.
        assertSame(doc, far.getSettingsJson());
        assertEquals("http://127.0.0.1:8080/applog", far.getUrl());
        assertTrue(far.isCypherV4Enabled());
        assertEquals(3, far.getDirectConnectThreshold());
        assertEquals("10.1.1.1", far.getDirectHosts("10.0.0.2").getString(0));
        // A host not listed in dc_hosts gives null.
        assertNull(far.getDirectHosts("10.0.0.9"));
        // Keys the document lacks come from the defaults.
        assertEquals("", far.getMirrorUrl());
        assertTrue(far.isReady());
        ValueSource mediation = ServiceLocator.get("mediation_settings");
        assertTrue(mediation.isActive());
        // The count of 2 matches the two "adn" entries, and the timestamp is the settings' last
        // update.
        assertEquals(2, mediation.getCount());
        assertEquals(settings.getLastUpdate(), mediation.getTimestamp());

        // The cypher 4 body is the encrypt service's.
        byte[] body = CsjSettings.encrypt("payload".getBytes(StandardCharsets.UTF_8));
        assertEquals("payload", new String(((CipherCodec) ServiceLocator.get("encrypt_service")).decrypt(body), StandardCharsets.UTF_8));
        // After the encrypt call above, the armor load status reads 1.
        assertEquals(1, CsjSettings.getArmorLoadStatus());
        // The stored document is cleared again, because the service instance can outlive this
        // test.
        settings.storeSettings(null);
    }

    @Test
    public void theAppProcessIsTheMainOne() {
        AppProcess process = ServiceLocator.get("app_process");
        assertTrue(process.isReady());
        // The process value is the package name, which marks it as the main process.
        assertEquals(app.getPackageName(), process.getValue());
        assertTrue(process.isMainProcess());
    }

    private static JSONObject jsonOf(int n) {
        try {
            return new JSONObject().put("n", n);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
