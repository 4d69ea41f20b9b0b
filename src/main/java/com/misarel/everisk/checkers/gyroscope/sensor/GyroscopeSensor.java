package com.misarel.everisk.checkers.gyroscope.sensor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.misarel.everisk.Agent;
import com.fkp.andjni.JniLib;

import org.json.JSONArray;

public final class GyroscopeSensor implements SensorEventListener {
    private static final GyroscopeSensor instance = new GyroscopeSensor();
    private static final Object lock = new Object();
    private double lastX;
    private double lastY;
    private double lastZ;
    static JSONArray samples = new JSONArray();
    private SensorManager sensorManager = (SensorManager) Agent.getContext().getSystemService("sensor");
    private Sensor gyroSensor = sensorManager.getDefaultSensor(4);

    public static synchronized GyroscopeSensor getInstance() {
        synchronized (lock) {
            return (instance != null) ? instance : new GyroscopeSensor();
        }
    }

    private GyroscopeSensor() {}

    public final JSONArray readSamples() {
        return (JSONArray) JniLib.cL(this, 117);
    }

    public final void start() {
        JniLib.cV(this, 118);
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
        JniLib.cV(this, sensor, accuracy, 119);
    }

    @Override
    public final void onSensorChanged(SensorEvent event) {
        JniLib.cV(this, event, 120);
    }
}
