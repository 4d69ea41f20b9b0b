/*
 * Collects gyroscope readings into a shared buffer between start(), which registers this listener,
 * and readSamples(), which returns the buffered samples, swaps in an empty buffer and unregisters.
 * Each sample is an [x, y, z] array, and a reading equal to the previous one is dropped. The lock
 * guards the buffer swap against appends from sensor callbacks.
 */
package com.misarel.everisk.checkers.gyroscope.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.misarel.everisk.Agent;

import java.util.Arrays;

import org.json.JSONArray;

public final class GyroscopeSensor implements SensorEventListener {
    private static final GyroscopeSensor instance = new GyroscopeSensor();
    private static final Object lock = new Object();
    private double lastX;
    private double lastY;
    private double lastZ;
    static JSONArray samples = new JSONArray();
    /**
     * Runs when the class is initialised, so Agent.getContext() must already work by then.
     */
    private SensorManager sensorManager = (SensorManager) Agent.getContext().getSystemService(Context.SENSOR_SERVICE);
    private Sensor gyroSensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);

    public static synchronized GyroscopeSensor getInstance() {
        synchronized (lock) {
            // The instance is created at class load, so this always returns that same object.
            return (instance != null) ? instance : new GyroscopeSensor();
        }
    }

    private GyroscopeSensor() {}

    public final JSONArray readSamples() {
        synchronized (lock) {
            // Swapping instead of copying gives the caller sole ownership of the returned array
            // while new readings go to the fresh one.
            JSONArray result = samples;
            samples = new JSONArray();
            sensorManager.unregisterListener(this);
            return result;
        }
    }

    public final void start() {
        sensorManager.registerListener(this, gyroSensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public final void onSensorChanged(SensorEvent event) {
        double x = event.values[0];
        double y = event.values[1];
        double z = event.values[2];
        // The last values start at 0.0, so a first reading of exactly (0, 0, 0) is dropped.
        if (x == lastX && y == lastY && z == lastZ) {
            return;
        }
        lastX = x;
        lastY = y;
        lastZ = z;
        synchronized (lock) {
            samples.put(new JSONArray(Arrays.asList(x, y, z)));
        }
    }
}
