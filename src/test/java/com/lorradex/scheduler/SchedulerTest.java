/*
 * Tests two accelerometer schedulers against Robolectric's shadow sensor manager. Each test checks
 * the result written to the EventRecorder and whether a sensor listener is still registered.
 * SensorScheduler does its work off the test thread, so its test polls the recorder.
 * DelayedTaskScheduler posts to the HandlerProvider looper, and the tests move that looper forward
 * by hand with idle and idleFor. setUp resets the recorder fields and the cached settings before
 * every test, because the recorder comes from getInstance and keeps its values between tests.
 */
package com.lorradex.scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import com.lorradex.callback2.SdkContext;
import com.lorradex.record.EventRecorder;
import com.lorradex.thread.HandlerProvider;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SchedulerTest {
    private ShadowSensorManager sensors;
    private Sensor accelerometer;
    private EventRecorder recorder;
    private Looper looper;

    @Before
    public void setUp() {
        SdkContext.init(RuntimeEnvironment.getApplication());
        SensorManager manager = (SensorManager) SdkContext.getContext().getSystemService(Context.SENSOR_SERVICE);
        sensors = shadowOf(manager);
        // The shadow accelerometer is what the schedulers find and listen to; the gating test
        // removes it to reach the missing-sensor path.
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        sensors.addSensor(accelerometer);
        recorder = EventRecorder.getInstance();
        // -1 is the marker for "nothing recorded yet": one test polls until it changes and another
        // asserts that it stays.
        recorder.type = -1;
        recorder.explicitTime = 0;
        recorder.ambiguousTime = 0;
        // Empty settings leave every scheduler_config value at its default unless a test puts in
        // its own document.
        SdkContext.getCache().settings = new JSONObject();
        // The tests drive this looper by hand, so posted starts and delayed stops run only when
        // idle or idleFor is called.
        looper = HandlerProvider.getHandlerThread().getLooper();
    }

    // The sensor scheduler checks the sensor in the background and records the result.
    @Test
    public void sensorSchedulerRecordsTheSensorCheck() throws Exception {
        new SensorScheduler().schedule(null, 0);
        // The test polls for up to 10 s in 10 ms sleeps; if it times out, type is still -1 and the
        // assertion below fails.
        long end = System.currentTimeMillis() + 10000;
        while (recorder.type == -1 && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertEquals(1, recorder.type);
        assertTrue(recorder.explicitTime > 0);
        // Once the result is recorded, no listener may be left on the sensor manager.
        assertTrue(sensors.getListeners().isEmpty());
    }

    // The delayed scheduler starts the task, a reading finishes it and it stops.
    @Test
    public void delayedSchedulerFinishesOnAReading() {
        new DelayedTaskScheduler().schedule(null, 0);
        // Running the posted start registers exactly one listener.
        shadowOf(looper).idle();
        assertEquals(1, sensors.getListeners().size());
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0f, 9.8f, 0f}).build());
        assertEquals(1, recorder.type);
        assertTrue(sensors.getListeners().isEmpty());
        // Moving 500 ms ahead still leaves type at 1, so the delayed stop of a task that has
        // already finished records no other result.
        shadowOf(looper).idleFor(Duration.ofMillis(500));
        assertEquals(1, recorder.type);
    }

    // A second schedule while the first task listens stops that task; the delayed stop ends the
    // second.
    @Test
    public void aSecondScheduleStopsTheFirstTask() {
        DelayedTaskScheduler scheduler = new DelayedTaskScheduler();
        scheduler.schedule(null, 0);
        shadowOf(looper).idle();
        scheduler.schedule(null, 0);
        shadowOf(looper).idle();
        // The second schedule replaced the first task rather than adding to it: one listener
        // remains.
        assertEquals(1, sensors.getListeners().size());
        // With the default settings, the second task is stopped within 500 ms.
        shadowOf(looper).idleFor(Duration.ofMillis(500));
        assertTrue(sensors.getListeners().isEmpty());
    }

    // Without a reading the task is stopped after the configured delay.
    @Test
    public void delayedSchedulerStopsAfterTheDelay() throws Exception {
        SdkContext.getCache().settings = new JSONObject("{\"scheduler_config\":{\"delay\":300}}");
        new DelayedTaskScheduler().schedule(null, 2);
        shadowOf(looper).idle();
        assertFalse(sensors.getListeners().isEmpty());
        // At 299 ms the task still listens; one more millisecond reaches the configured 300 and
        // removes the listener.
        shadowOf(looper).idleFor(Duration.ofMillis(299));
        assertFalse(sensors.getListeners().isEmpty());
        shadowOf(looper).idleFor(Duration.ofMillis(1));
        assertTrue(sensors.getListeners().isEmpty());
        // A stop by timeout records type 3 and sets ambiguousTime, not explicitTime.
        assertEquals(3, recorder.type);
        assertTrue(recorder.ambiguousTime > 0);
    }

    // A check within the configured interval does nothing; without a sensor the failure is
    // recorded.
    @Test
    public void intervalGatesAndAMissingSensorIsRecorded() throws Exception {
        SdkContext.getCache().settings = new JSONObject("{\"scheduler_config\":{\"explicit_interval\":60000}}");
        // explicitTime is now and the interval is 60000 ms, so this check falls inside the
        // interval and must leave type at -1.
        recorder.setTimes(System.currentTimeMillis(), 0);
        new DelayedTaskScheduler().schedule(null, 1);
        shadowOf(looper).idle();
        assertEquals(-1, recorder.type);

        sensors.removeSensor(accelerometer);
        // Clearing explicitTime reopens the gate, so the next check runs, finds no accelerometer,
        // records type 0 and registers no listener.
        recorder.explicitTime = 0;
        new DelayedTaskScheduler().schedule(null, 1);
        shadowOf(looper).idle();
        assertEquals(0, recorder.type);
        assertTrue(sensors.getListeners().isEmpty());
    }
}
