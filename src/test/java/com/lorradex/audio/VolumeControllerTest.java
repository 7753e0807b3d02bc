/*
 * Tests VolumeController on Robolectric's AudioManager, whose state is changed through its shadow
 * between calls. The tests cover the default volume range and setting the volume, and show that
 * the min and max are read on first use and then kept when the stream's range later changes. They
 * also check that only headset and Bluetooth output devices make isHeadsetConnected true, while
 * the built-in speaker and HDMI do not.
 */
package com.lorradex.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;

import com.lorradex.callback2.SdkContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.ShadowAudioManager;

@RunWith(RobolectricTestRunner.class)
public class VolumeControllerTest {

    /**
     * This fetches the shadow of the application's AudioManager, so the tests can set stream
     * limits and add output devices that the controller then reads.
     */
    private static ShadowAudioManager audio() {
        return shadowOf((AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE));
    }

    /**
     * Builds an AudioDeviceInfo whose only set property is its device type, which is all the
     * headset check is tested on.
     */
    private static AudioDeviceInfo device(int type) {
        return AudioDeviceInfoBuilder.newBuilder().setType(type).build();
    }

    @Test
    public void volumesSetVolumeAndHeadset() {
        SdkContext.init(RuntimeEnvironment.getApplication());
        VolumeController controller = new VolumeController(SdkContext.getContext());

        // With an untouched shadow, the controller reports a range of 0 to 15. Setting 4 returns 4
        // and reads back as the current volume.
        assertEquals(0, controller.getMinVolume());
        assertEquals(15, controller.getMaxVolume());
        assertEquals(4, controller.setVolume(4));
        assertEquals(4, controller.getCurrentVolume());
        assertFalse(controller.isHeadsetConnected());

        // Adding a wired headphones output device changes isHeadsetConnected from false to true on
        // the same controller.
        audio().addOutputDevice(device(AudioDeviceInfo.TYPE_WIRED_HEADPHONES), false);
        assertTrue(controller.isHeadsetConnected());
    }

    @Test
    public void rangeIsReadFromTheStreamOnceThenKept() {
        audio().setStreamMinVolume(1);
        audio().setStreamMaxVolume(20);
        VolumeController controller = new VolumeController(RuntimeEnvironment.getApplication());
        assertEquals(1, controller.getMinVolume());
        assertEquals(20, controller.getMaxVolume());

        // The stream's limits change to 2 and 25, but the controller still reports 1 and 20. The
        // range is kept from the first read.
        audio().setStreamMinVolume(2);
        audio().setStreamMaxVolume(25);
        assertEquals(1, controller.getMinVolume());
        assertEquals(20, controller.getMaxVolume());
    }

    @Test
    public void onlyHeadsetAndBluetoothDevicesCount() {
        VolumeController controller = new VolumeController(RuntimeEnvironment.getApplication());
        // Speaker and HDMI outputs alone leave the result false. Adding a Bluetooth SCO device
        // turns it true.
        audio().addOutputDevice(device(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER), false);
        audio().addOutputDevice(device(AudioDeviceInfo.TYPE_HDMI), false);
        assertFalse(controller.isHeadsetConnected());

        audio().addOutputDevice(device(AudioDeviceInfo.TYPE_BLUETOOTH_SCO), false);
        assertTrue(controller.isHeadsetConnected());
    }
}
