package com.misarel.everisk.example;

import android.app.Application;

import com.misarel.everisk.Agent;
import com.misarel.everisk.util.FR;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

/**
 * An example host app, with Robolectric as its Android: it starts the SDK as an app does,
 * adds some user data and keeps its main looper turning for a few rounds of the SDK's
 * timers. The system property everisk.server names the server. Run it with example/run.sh.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHostApp {

    @Test
    public void run() throws Exception {
        // the app's process is this one, as /proc sees it
        ShadowProcess.setPid((int) ProcessHandle.current().pid());
        Application app = RuntimeEnvironment.getApplication();
        FR.init(app, "example-app-key");
        Agent.addUserString("channel", "example");
        Agent.addUserMessage("login", new JSONObject().put("user", "demo"));
        long end = System.currentTimeMillis() + Long.getLong("example.seconds", 45L) * 1000L;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100L);
        }
    }
}
