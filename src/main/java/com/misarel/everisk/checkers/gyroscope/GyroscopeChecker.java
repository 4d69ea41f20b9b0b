/*
 * Starts gyroscope sampling and, three seconds later, reads the samples collected by the sensor
 * singleton and uploads them under the "gyroscope" key. runCheck creates the timer and
 * uploadSamples cancels it, so uploadSamples needs runCheck to have run first.
 */
package com.misarel.everisk.checkers.gyroscope;

import com.misarel.everisk.checkers.SimpleChecker;
import com.misarel.everisk.checkers.gyroscope.sensor.GyroscopeSensor;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GyroscopeChecker extends SimpleChecker {
    Timer timer;

    public GyroscopeChecker() {
        super("gyroscope");
        this.timer = null;
    }

    // uploads the collected samples, if any, and stops the timer
    static void uploadSamples(GyroscopeChecker checker) {
        JSONObject object = new JSONObject();
        // Samples come from the same singleton that runCheck started, not from this checker.
        JSONArray array = GyroscopeSensor.getInstance().readSamples();
        try {
            if (array.length() > 0) {
                object.put("gyroscope", array);
                checker.report("upload", "gyroscope", object.toString());
            }
            checker.timer.cancel();
        } catch (JSONException e) {
            new StringBuilder("gyroscopeToByte[]errors:").append(e.toString());
        }
    }

    @Override
    public final void runCheck() {
        GyroscopeSensor.getInstance().start();
        timer = new Timer();
        // The delay is a one-shot 3000 ms, which gives the sensor three seconds to gather samples
        // before they are read.
        timer.schedule(new TimerTask() {
            @Override
            public final void run() {
                uploadSamples(GyroscopeChecker.this);
            }
        }, 3000L);
    }
}
