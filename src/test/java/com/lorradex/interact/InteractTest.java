/*
 * Checks the ad user-interaction business in a Robolectric application. It covers the state that
 * show, interaction, foreground, closing and dismissal calls move; the JSON read from its config
 * and written by its snapshot; the forwarding of sensor samples to the analytics plug-in
 * registered as pitaya_new; and the per-cell rotation history in SensorSlotStore. The object from
 * getInstance is shared across tests, so setUp puts its state back to 0 before each one.
 */
package com.lorradex.interact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.DisplayMetrics;

import com.ext.analytics.AnalyticsPlugin;
import com.lorradex.callback2.SdkContext;
import com.lorradex.device.DeviceIdProvider;
import com.lorradex.pitaya.PitayaUtils;
import com.lorradex.service.ServiceLocator;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class InteractTest {

    private Application app;
    private AdUserInteractBusiness business;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        SdkContext.init(app);
        business = AdUserInteractBusiness.getInstance();
        // Every transition below starts from this 0, including the final markClosing(false) check,
        // which expects 3 from 0.
        business.state = 0;
    }

    /**
     * Registers a package under the extension's name with the shadow package manager, so the
     * plug-in counts as installed.
     */
    private void installPlugin() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.byted.csj.ext";
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void interactionStatesFollowTheAdsLifecycle() {
        // The extension plug-in installed and running raises the state to 2.
        installPlugin();
        // Together with the install, a running process under the same package name, pid 4321,
        // makes getPluginState return 2.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                "com.byted.csj.ext", 4321, new String[]{"com.byted.csj.ext"});
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
        assertEquals(2, business.getPluginState());

        // markShown moves 2 to 8, and setInteracting(true) then moves 8 to 7; the three calls that
        // follow are all made at 7, and the state stays 7 afterwards.
        business.markShown();
        assertEquals(8, business.state);
        business.setInteracting(true);
        assertEquals(7, business.state);
        // While interacting nothing but a dismissal moves the state.
        business.setForeground(true);
        business.setInteracting(false);
        business.markClosing(true);
        assertEquals(7, business.state);
        // markDismissed is the call that leaves 7, going to 5; from 5, setInteracting(false) gives
        // 6, and markClosing(true) then gives 4.
        business.markDismissed();
        assertEquals(5, business.state);
        business.setInteracting(false);
        assertEquals(6, business.state);
        business.markClosing(true);
        assertEquals(4, business.state);
        // 4 is kept against a dismissal and a probe.
        business.markDismissed();
        // getPluginState probes again and returns the state, so this shows that neither the
        // dismissal nor the probe moves 4 back to 2.
        assertEquals(4, business.getPluginState());

        business.state = 0;
        // From 0, markClosing(false) gives 3, while markClosing(true) from 6 gave 4.
        business.markClosing(false);
        assertEquals(3, business.state);
    }

    @Test
    public void configAndSnapshotAreReadAsJson() throws Exception {
        // is_close of 2 still reads as not closed, a non-numeric close_desire falls back to 0.0,
        // and the null second argument is accepted.
        AdUserInteractBusiness.InteractConfig config = (AdUserInteractBusiness.InteractConfig) business.parseConfig(
                new JSONObject("{\"noise_module\":\"n\",\"is_close\":2,\"close_desire\":\"x\"}"), null);
        assertFalse(config.isClosed());
        assertEquals(0.0, config.getCloseDesire(), 0.0);

        // setXRotation takes a string, and fields come back under snake_case keys; y_rotation is
        // absent because it was never set, while battery_ratio is present although the test never
        // sets it, so toJson adds it by itself.
        JSONObject snapshot = new AdUserInteractBusiness.InteractSnapshot.InteractSnapshotBuilder()
                .setScreenLight(0.5).setClosePos("top_right").setXRotation("1.0").setSlotType(7)
                .setUnionKey("u1").build().toJson();
        assertEquals("top_right", snapshot.getString("close_pos"));
        assertEquals(7, snapshot.getInt("slot_type"));
        assertFalse(snapshot.has("y_rotation"));
        assertTrue(snapshot.has("battery_ratio"));

        // A NaN light stops the JSON at its first key.
        JSONObject broken = new AdUserInteractBusiness.InteractSnapshot.InteractSnapshotBuilder()
                .setScreenLight(Double.NaN).setClosePos("c").build().toJson();
        // With a NaN screen light not one key survives, so close_pos, set to a valid value, is
        // lost as well.
        assertEquals(0, broken.length());
    }

    @Test
    public void sensorSamplesReachTheAnalyticsPlugInOnceItRuns() throws Exception {
        // The plug-in's recorded events are cleared and PitayaUtils is put back to uninitialized,
        // so state left by earlier tests cannot make the first sample count.
        AnalyticsPlugin plugin = ServiceLocator.get("pitaya_new");
        plugin.events.clear();
        PitayaUtils.initialized = false;
        PitayaUtils.initializing.set(false);
        // Building the gyroscope sample while PitayaUtils is uninitialized must send nothing to
        // the plug-in.
        new AdUserInteractBusiness.GyroscopeBusiness.GyroscopeBuilder().setXAxis(1).build();
        assertTrue(plugin.events.isEmpty());

        // pitaya_enable in the cached settings, the installed plug-in and a settings device id are
        // all in place before initPitaya, and isInitialized confirms that it took effect.
        SdkContext.getCache().settings = new JSONObject("{\"pitaya_enable\":1}");
        installPlugin();
        DeviceIdProvider.update(new JSONObject("{\"settings_device_id\":\"7001\"}"), null);
        PitayaUtils.initPitaya();
        assertTrue(PitayaUtils.isInitialized());
        // No send call is made; building the sample is enough for the plug-in to record
        // sensor_euler_angles with JSON in which pitch is 0.2 and the timestamp sits under ts.
        new AdUserInteractBusiness.EulerAnglesBusiness.EulerAnglesBuilder()
                .setYaw(0.1).setPitch(0.2).setRoll(0.3).setUnionKey("u").setTimestamp(99).build();
        assertEquals("sensor_euler_angles", plugin.events.get(0)[0]);
        JSONObject sample = new JSONObject(plugin.events.get(0)[1]);
        assertEquals(0.2, sample.getDouble("pitch"), 0.0);
        assertEquals(99, sample.getLong("ts"));
        // The settings go back to an empty object, so the enable flag does not leak into other
        // tests that share the cache.
        SdkContext.getCache().settings = new JSONObject();
    }

    @Test
    public void rotationHistoryIsKeptPerScreenCell() {
        SensorSlotStore store = SensorSlotStore.getInstance();
        DisplayMetrics metrics = app.getResources().getDisplayMetrics();
        int w = metrics.widthPixels;
        int h = metrics.heightPixels;
        // A view centred in the right half of the third row.
        int slot = store.computeSlot(w / 2 + 10, h / 2 + 10, 20, 20);
        // Both results fit two columns and four rows numbered as row times two plus column: the
        // centre at (w/2+20, h/2+20) is row 2, column 1, giving 5, and a view below the screen
        // falls in row 3, column 0, giving 6.
        assertEquals(5, slot);
        // Below the screen the cell is the last one of its column.
        assertEquals(6, store.computeSlot(0, h * 2, 10, 10));

        // Values are kept per cell and slot type, rounded to two decimals (0.12789 becomes 0.13)
        // and joined with commas in save order; the int z of -2 comes back as -2.0.
        store.saveRotation(w / 2 + 10, h / 2 + 10, 20, 20, 0.12789, 1, -2, 7);
        store.saveRotation(w / 2 + 10, h / 2 + 10, 20, 20, 0.5, 1, -2, 7);
        assertEquals("0.13,0.5", store.getXRotation("5", 7));
        assertEquals("-2.0,-2.0", store.getZRotation("5", 7));
        // An unknown cell under a known slot type gives an empty string, while an unknown slot
        // type gives null.
        assertEquals("", store.getYRotation("0", 7));
        assertNull(store.getXRotation("5", 8));

        // At most 19 values are kept per cell: the 18 newest and the new one.
        for (int i = 0; i < 25; i++) {
            // Every save at (0, 0) lands in cell 0 under type 3, with x running from 0 to 24.
            store.saveRotation(0, 0, 10, 10, i, 0, 0, 3);
        }
        // Of 25 saves only 19 remain: the six oldest, 0.0 to 5.0, are gone, so the list starts at
        // 6.0 and ends at 24.0.
        String[] kept = store.getXRotation("0", 3).split(",");
        assertEquals(19, kept.length);
        assertEquals("24.0", kept[18]);
        assertEquals("6.0", kept[0]);
    }
}
