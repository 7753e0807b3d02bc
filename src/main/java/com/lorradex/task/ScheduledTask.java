package com.lorradex.task;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import org.json.JSONObject;

import java.util.List;

/**
 * Takes one reading of a sensor type (1 is the accelerometer): checkStatus picks the sensor,
 * start listens until the first reading arrives and then tells the callback, stop unregisters.
 */
public class ScheduledTask implements SensorEventListener {

    public interface Callback {
        void onFinished();
    }

    public final SensorManager sensorManager;
    public final int sensorType;
    public volatile Sensor sensor;
    public volatile Callback callback;

    public ScheduledTask(Context context, int sensorType, JSONObject config) {
        this.sensorManager = context == null ? null
                : (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        this.sensorType = sensorType;
    }

    // index chooses among the sensors of the type, 0 being the first. False when there is none.
    public boolean checkStatus(int index) {
        if (sensorManager == null) {
            return false;
        }
        List<Sensor> sensors = sensorManager.getSensorList(sensorType);
        sensor = sensors != null && index >= 0 && index < sensors.size() ? sensors.get(index) : null;
        return sensor != null;
    }

    // Does nothing before a successful checkStatus.
    public void start(Callback callback) {
        if (sensorManager == null || sensor == null) {
            return;
        }
        this.callback = callback;
        sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    public void stop(int reason) {
        callback = null;
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    // Only the first reading after start reaches the callback.
    @Override
    public void onSensorChanged(SensorEvent event) {
        Callback finished = callback;
        callback = null;
        if (finished != null) {
            finished.onFinished();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
