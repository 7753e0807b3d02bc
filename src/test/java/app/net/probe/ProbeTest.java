package app.net.probe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.pm.ApplicationInfo;
import android.os.Build;

import com.lorradex.callback2.SdkContext;
import com.lorradex.cdn.CdnServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ProbeTest {

    @Before
    public void setUp() {
        SdkContext.init(RuntimeEnvironment.getApplication());
    }

    // The probes that need no hidden string answer from the device.
    @Test
    public void deviceProbesAnswer() throws Throwable {
        String[] abis = new AbiDetector().getSupportedAbis();
        if (Build.SUPPORTED_ABIS.length > 0) {
            assertArrayEquals(Build.SUPPORTED_ABIS, abis);
        } else {
            assertEquals(Build.CPU_ABI, abis[0]);
        }
        ApplicationInfo info = SdkContext.getContext().getApplicationInfo();
        assertEquals(info.sourceDir != null ? info.sourceDir : info.publicSourceDir,
                new SourceDirProbe().probe(0L, "source", null));
    }

    // The decoder stands in for nothing, so the connectivity service name, the reflected method
    // names and the sub-folder name stay unknown: the network probe answers false and the folder
    // probe cannot name its folder.
    @Test
    public void probesOnHiddenStringsGetNoValue() throws Throwable {
        assertEquals(false, new NetworkStateProbe().probe(0L, "net", null));
        try {
            new SubDirProbe().probe(0L, "dir", null);
            assertTrue("the folder name is unknown", false);
        } catch (NullPointerException expected) {
        }
    }

    // The request's header names and method are hidden strings too: setting the first header
    // fails, so every call ends with code -1 and no body, and the span records the failure.
    @Test
    public void httpCallsEndBeforeTheServer() throws Exception {
        CdnServer server = new CdnServer(null);
        server.start();
        try {
            server.put("a", new byte[]{1});
            HttpClient client = new HttpClient();
            Object[] got = client.get(server.url("a"), null, null);
            assertEquals("-1", got[0]);
            assertNull(got[1]);
            assertTrue(TimingRecorder.last.failed);
            assertEquals("-1", client.post(server.url("upload"), new byte[]{1}, null, null)[0]);
            File target = new File(SdkContext.getContext().getCacheDir(), "probe.bin");
            assertEquals("-1", client.download(server.url("a"), target.getPath(), null)[0]);
            assertFalse(target.exists());
        } finally {
            server.stop();
        }
    }
}
