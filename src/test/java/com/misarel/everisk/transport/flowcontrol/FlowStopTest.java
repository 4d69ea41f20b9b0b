package com.misarel.everisk.transport.flowcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.misarel.everisk.TestServer;
import com.misarel.everisk.checkers.CheckerManager;
import com.misarel.everisk.checkers.CheckerMsg;
import com.misarel.everisk.transport.MessageTransport;
import com.misarel.everisk.transport.TransportManager;
import com.misarel.everisk.util.FR;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FlowStopTest {

    @Test
    public void keepRunningFalseStopsTheSdk() throws Exception {
        TestServer server = new TestServer();
        server.replies.put("keepalive", "{\"keep_running\": false}");
        FR.init(RuntimeEnvironment.getApplication(), "test-key");
        CheckerMsg early = new CheckerMsg("upload", "early", "{}");
        new Thread(() -> MessageTransport.send(early)).start();
        for (int i = 0; i < 100 && FlowControlManager.getInstance().isFlowEnabled(); i++) {
            Thread.sleep(100);
        }
        // dealFlowControl sets the mode first and clears the pending messages last
        Thread.sleep(1000);
        assertEquals(FlowControlManager.FlowMode.STOP_RUNNING, FlowControlManager.getInstance().getFlowMode());
        assertTrue(TransportManager.isStopped());
        assertTrue(CheckerManager.pendingMessages.get("early").isEmpty());
        assertEquals(0, server.count("upload"));
    }
}
