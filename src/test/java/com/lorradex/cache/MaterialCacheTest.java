/*
 * Tests the material cache against a loopback HTTPS CDN whose certificate comes from a test PKCS12
 * store, installed as the process-wide default socket factory. setUp makes the shadow network
 * report offline and applies a config whose upload URL points at that CDN; tearDown stops the
 * server and restores the saved socket factory and the config. The tests cover caching, batch
 * upload and file removal, with a retry driven by advancing the handler thread's looper; refusal
 * when online or over the size limit; lifecycle pausing of the MaterialCacheManager singleton's
 * enabled flag; and PlatformMapper's key mapping.
 */
package com.lorradex.cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import com.lorradex.callback2.SdkContext;
import com.lorradex.cdn.CdnServer;
import com.lorradex.settings.SettingsConfig;
import com.lorradex.thread.HandlerProvider;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;

import java.io.File;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * With Conscrypt off, Robolectric leaves TLS to the JDK provider for both the CDN server and the
 * client connections.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class MaterialCacheTest {
    private CdnServer cdn;
    /**
     * Saved because setDefaultSSLSocketFactory is process-wide; tearDown puts it back so later
     * tests get the normal factory.
     */
    private SSLSocketFactory defaultFactory;

    @Before
    public void setUp() throws Exception {
        SdkContext.init(RuntimeEnvironment.getApplication());
        // The loopback CDN's certificate is trusted the way the host's system would trust the
        // real one.
        SSLContext tls = testTls();
        defaultFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        // HttpsURLConnections created from here on use the test context, whose trust store holds
        // the CDN's certificate.
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        cdn = new CdnServer(tls);
        cdn.start();
        // Material is kept while the device is offline.
        ConnectivityManager cm = (ConnectivityManager) SdkContext.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active NetworkInfo the shadow reports no connection, which is the offline state
        // the manager caches in.
        shadowOf(cm).setActiveNetworkInfo(null);
        // pic_tatch is 2, matching the two-material batch the first test expects.
        SettingsConfig.applyConfig(new JSONObject().put("d_c_url", cdn.url("upload"))
                .put("pic_tatch", 2).put("pic_only_wifi", 0));
    }

    @After
    public void tearDown() {
        cdn.stop();
        HttpsURLConnection.setDefaultSSLSocketFactory(defaultFactory);
        // The cast picks the JSONObject overload for the null reset.
        SettingsConfig.applyConfig((JSONObject) null);
    }

    // Two materials make a batch, which goes to the CDN; the uploaded files are removed.
    // A file the CDN already holds and a corrupt one are removed too.
    @Test
    public void materialIsCachedUploadedAndRemoved() throws Exception {
        MaterialCacheManager manager = MaterialCacheManager.getInstance();
        final byte[] a = "image-a".getBytes("UTF-8");
        final byte[] b = "image-b".getBytes("UTF-8");
        // Each call takes the bytes, their SHA-1 hex, an id string and a long; while offline it
        // returns the path of the file it wrote.
        final String pathA = manager.cacheMaterial(a, sha1(a), "s1", 7L);
        final String pathB = manager.cacheMaterial(b, sha1(b), "s2", 7L);
        assertNotNull(pathA);
        assertNotNull(pathB);
        // The files vanish once the batch has been uploaded, so their absence is the signal to
        // check the CDN.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !new File(pathA).exists() && !new File(pathB).exists();
            }
        });
        // The CDN stores uploads under their hash, so each one can be read back and compared byte
        // for byte.
        assertArrayEquals(a, cdn.file(sha1(a)));
        assertArrayEquals(b, cdn.file(sha1(b)));

        // Removals schedule a retry 5 s later, which takes any pending material.
        final String again = manager.cacheMaterial(a, sha1(a), "s1", 7L);
        // "0000" is not the 40-character SHA-1 hex of b, so this entry does not match its content.
        final String corrupt = manager.cacheMaterial(b, "0000", "s3", 7L);
        assertTrue(new File(again).exists());
        // Advances the handler thread's looper clock by 5 s, so the scheduled retry runs without a
        // real wait.
        shadowOf(HandlerProvider.getHandlerThread().getLooper()).idleFor(Duration.ofSeconds(5));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !new File(again).exists() && !new File(corrupt).exists();
            }
        });
        // a is received twice: once in the first batch and once more on the retry.
        assertEquals(2, cdn.receivedCount(sha1(a)));
        // The mismatched entry is removed without the CDN ever storing it.
        assertNull(cdn.file("0000"));
        // Nothing is left in the cache database when it is queried at the current time.
        assertEquals(0, new CacheDatabase().query(System.currentTimeMillis(), true).items.size());
    }

    @Test
    public void nothingIsCachedOnlineOrOverTheSizeLimit() throws Exception {
        MaterialCacheManager manager = MaterialCacheManager.getInstance();
        // 31 * 1024 = 31744 bytes is refused with null even while offline.
        assertNull(manager.cacheMaterial(new byte[31 * 1024], "big", "s", 1L));
        ConnectivityManager cm = (ConnectivityManager) SdkContext.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network makes the device online for the call below.
        shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                android.net.NetworkInfo.State.CONNECTED));
        // Once online, even one byte is not cached.
        assertNull(manager.cacheMaterial("x".getBytes("UTF-8"), "x", "s", 1L));
    }

    // The app's background pauses the uploads, its foreground resumes them.
    @Test
    public void backgroundPausesAndForegroundResumes() {
        MaterialCacheManager manager = MaterialCacheManager.getInstance();
        // setup() drives the activity through create, start and resume.
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        assertTrue(manager.enabled.get());
        // Pausing and stopping the only activity puts the app in the background, which clears
        // enabled.
        activity.pause().stop();
        assertFalse(manager.enabled.get());
        // start alone is enough to set enabled again.
        activity.start();
        assertTrue(manager.enabled.get());
    }

    // Numeric keys take the provider's short names; empty values are dropped.
    @Test
    public void platformMapperMapsProviderKeys() {
        // The keys mix Integer and String types, as provider data can.
        Map<Object, Object> data = new HashMap<>();
        data.put(2009, 12.5);
        data.put("x", "");
        data.put("kept", true);
        data.put(1001, "dropped for ks");
        // For this provider 2009 becomes "ecpm", "x" is dropped because its value is empty, "kept"
        // passes through and 1001 is dropped, which leaves 2 entries.
        Map<String, Object> mapped = PlatformMapper.mapParams("KS", data);
        assertEquals(2, mapped.size());
        assertEquals(12.5, mapped.get("ecpm"));
        assertEquals(true, mapped.get("kept"));
        // Under the other provider name, the same 1001 key maps to "a_p_t".
        assertEquals("dropped for ks", PlatformMapper.mapParams("gdt", data).get("a_p_t"));
    }

    /**
     * Polls in real time every 20 ms and fails the test once 10 s pass without the condition
     * holding.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /**
     * Lowercase hex with two digits per byte, so 20 digest bytes give 40 characters, the form the
     * manager and CDN use as keys.
     */
    private static String sha1(byte[] data) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte x : MessageDigest.getInstance("SHA-1").digest(data)) {
            hex.append(String.format("%02x", x));
        }
        return hex.toString();
    }

    private static SSLContext testTls() throws Exception {
        char[] password = "lorradex".toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        // The same store serves as key material for the server and trust material for the client,
        // so the client accepts the CDN's own certificate.
        try (InputStream in = MaterialCacheTest.class.getClassLoader().getResourceAsStream("cdn-test.p12")) {
            store.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, password);
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(store);
        SSLContext tls = SSLContext.getInstance("TLS");
        // A null SecureRandom lets the provider use its default source.
        tls.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
        return tls;
    }
}
