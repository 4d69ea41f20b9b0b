package com.misarel.everisk.transport.flowcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.misarel.everisk.TestServer;
import com.misarel.everisk.checkers.CheckerManager;
import com.misarel.everisk.checkers.CheckerMsg;
import com.misarel.everisk.transport.MessageTransport;
import com.misarel.everisk.transport.flowcontrol.FlowControlManager.FlowMode;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FlowControlTest {
    private TestServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.startSdk();
        // the timer's keepalive doesn't steer these tests
        server.status.put("keepalive", 503);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static FlowMode deal(FlowMode from, String reply) {
        FlowControlManager flow = FlowControlManager.getInstance();
        flow.setFlowMode(from);
        CheckerMsg msg = new CheckerMsg("keepalive", "keepalive", "{}");
        msg.setData(reply);
        flow.dealFlowControl(msg);
        return flow.getFlowMode();
    }

    @Test
    public void keepaliveReplyMovesOnlyFromOnlyKeepalive() {
        assertEquals(FlowMode.FULL_START, deal(FlowMode.ONLY_KEEPALIVE, null));
        assertEquals(FlowMode.FULL_START, deal(FlowMode.ONLY_KEEPALIVE, "{}"));
        assertEquals(FlowMode.FULL_START, deal(FlowMode.ONLY_KEEPALIVE, "{\"keep_running\": true}"));
        assertEquals(FlowMode.STOP_RUNNING, deal(FlowMode.STOP_RUNNING, "{\"keep_running\": true}"));
        assertEquals(FlowMode.ONLY_KEEPALIVE, deal(FlowMode.ONLY_KEEPALIVE, "not json"));
    }

    @Test
    public void sendFollowsTheFlowMode() throws Exception {
        FlowControlManager.getInstance().setFlowMode(FlowMode.FULL_START);
        MessageTransport.send(new CheckerMsg("upload", "full", "{}"));
        assertNotNull(server.upload("full", 10));

        FlowControlManager.getInstance().setFlowMode(FlowMode.ONLY_KEEPALIVE);
        CheckerMsg waiting = new CheckerMsg("upload", "waiting", "{}");
        new Thread(() -> MessageTransport.send(waiting)).start();
        int keepalives = server.count("keepalive");
        MessageTransport.send(new CheckerMsg("keepalive", "keepalive", "{}"));
        assertTrue(server.count("keepalive") > keepalives);
        for (int i = 0; i < 50 && !CheckerManager.pendingMessages.getOrDefault("waiting", List.of()).contains(waiting); i++) {
            Thread.sleep(100);
        }
        assertTrue(CheckerManager.pendingMessages.get("waiting").contains(waiting));

        FlowControlManager.getInstance().setFlowMode(FlowMode.STOP_RUNNING);
        CheckerMsg stopped = new CheckerMsg("upload", "stopped", "{}");
        new Thread(() -> MessageTransport.send(stopped)).start();
        Thread.sleep(500);
        assertNull(CheckerManager.pendingMessages.get("stopped"));
        assertNull(server.upload("stopped", 1));
        assertNull(server.upload("waiting", 1));
    }
}
