package com.misarel.everisk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.misarel.everisk.checkers.CheckerManager;
import com.misarel.everisk.checkers.CheckerMsg;
import com.misarel.everisk.checkers.config.CheckerConfig;
import com.misarel.everisk.transport.MessageTransport;
import com.misarel.everisk.transport.flowcontrol.FlowControlManager;
import com.misarel.everisk.util.FR;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void initStartsTheSdkAndTheServerSteersIt() throws Exception {
        TestServer server = new TestServer();
        server.replies.put("download", "{\"checker\": {\"startup\": {}}, \"messages\": [{\"protol_type\": \"STARTUP\"}]}");
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("everisk_cache", Context.MODE_PRIVATE).edit()
                .putString("config", "{\"checker\": {\"udid_sync\": {}}}").commit();

        FR.init(app, "test-key");
        assertNotNull(CheckerConfig.getConfig("udid_sync"));
        CheckerMsg early = new CheckerMsg("upload", "early", "{}");
        new Thread(() -> MessageTransport.send(early)).start();
        for (int i = 0; i < 50 && !CheckerManager.pendingMessages.getOrDefault("early", List.of()).contains(early); i++) {
            Thread.sleep(10);
        }
        assertTrue(CheckerManager.pendingMessages.get("early").contains(early));

        // the timer's first round: download (config, push message), then keepalive (FULL_START)
        assertNotNull(server.upload("startup", 20));
        assertEquals(FlowControlManager.FlowMode.FULL_START, FlowControlManager.getInstance().getFlowMode());
        assertNull(CheckerConfig.getConfig("udid_sync"));
        assertNotNull(server.upload("early", 10));
        assertEquals("download", server.requests.get(0).getString("type"));
        assertEquals("keepalive", server.requests.get(1).getString("type"));
        assertFalse(CheckerManager.pendingMessages.get("early").contains(early));
        // the push message makes startup check again; udid_sync, no longer named, never runs
        assertNotNull(server.upload("startup", 10));
        assertNull(server.upload("udid_sync", 1));
    }
}
