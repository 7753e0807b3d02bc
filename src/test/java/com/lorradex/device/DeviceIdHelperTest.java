/*
 * Tests how DeviceIdHelper writes details of a device-id change into an outgoing JSON object.
 * fillAbDeviceDiff compares an old and a new ab device id; when they differ, it adds both ids, the
 * saved last request context, a copy of the current one and the time since the cached timestamp.
 * fillSnapshotDiff does the same for each id held in a DeviceSnapshot. The last request context is
 * saved and the timestamp set before filling, because the diff reads both back.
 */
package com.lorradex.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorradex.callback2.SdkContext;
import com.lorradex.storage.KeyValueStore;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceIdHelperTest {

    @Test
    public void abDeviceIdChangeCarriesBothRequestContexts() throws Exception {
        SdkContext.init(RuntimeEnvironment.getApplication());
        // The context is saved through KeyValueStore under "dev6103", and the raw stored string
        // must not contain the plain model name.
        DeviceIdHelper.saveLastRequestContext(new JSONObject().put("model", "old-model"));
        // Kept encrypted, read back whole.
        assertFalse(KeyValueStore.getInstance().getString("dev6103", "").contains("old-model"));
        DeviceIdHelper.clearCachedTimestamp();
        // The timestamp is set 5000 ms in the past, so last_update must come out at least 5000
        // and, here, below 60000.
        DeviceIdHelper.setCachedTimestamp(System.currentTimeMillis() - 5000);

        JSONObject device = new JSONObject().put("model", "new-model");
        JSONObject out = new JSONObject();
        DeviceIdHelper.fillAbDeviceDiff(out, device, "ab-old", "ab-new");
        // Changing the device after the fill leaves current_request_context at "new-model", so the
        // fill copies the context instead of holding a reference.
        device.put("model", "changed-later");

        assertEquals(1, out.getInt("ab_device_id_diff"));
        assertEquals("ab-new", out.getString("ab_device_id"));
        assertEquals("ab-old", out.getString("last_ab_device_id"));
        assertEquals("old-model", out.getJSONObject("last_request_context").getString("model"));
        assertEquals("new-model", out.getJSONObject("current_request_context").getString("model"));
        long sinceUpdate = out.getLong("last_update");
        assertTrue(sinceUpdate >= 5000 && sinceUpdate < 60000);

        // An unchanged or empty new id is no change: only the flag is written.
        JSONObject same = new JSONObject();
        DeviceIdHelper.fillAbDeviceDiff(same, device, "ab-new", "");
        assertEquals(0, same.getInt("ab_device_id_diff"));
        assertFalse(same.has("last_request_context"));
    }

    @Test
    public void snapshotDiffWritesOnlyTheChangedIds() throws Exception {
        SdkContext.init(RuntimeEnvironment.getApplication());
        JSONObject raw = new JSONObject().put("device", new JSONObject().put("model", "m"));
        JSONObject out = new JSONObject();
        // did goes from "d1" to "d2" while ab stays "ab", so did_diff is 1, ab_device_id_diff is 0
        // and last_ab_device_id is left out.
        DeviceIdHelper.fillSnapshotDiff(out, new DeviceIdHelper.DeviceSnapshot(raw, "d1", "d2", "ab", "ab", null, null));

        assertEquals(1, out.getInt("did_diff"));
        assertEquals(0, out.getInt("ab_device_id_diff"));
        assertEquals("d1", out.getString("last_did"));
        assertFalse(out.has("last_ab_device_id"));
        // No last device was stored, so last_device is an empty object, while current_device is
        // taken from raw's "device" object.
        assertEquals(0, out.getJSONObject("last_device").length());
        assertEquals("m", out.getJSONObject("current_device").getString("model"));

        JSONObject none = new JSONObject();
        // With did unchanged and ab going from null to empty, nothing counts as changed, and only
        // two keys are written.
        DeviceIdHelper.fillSnapshotDiff(none, new DeviceIdHelper.DeviceSnapshot(raw, "d2", "d2", null, "", null, null));
        assertEquals(2, none.length());
    }
}
