package com.misarel.everisk.transport.queue;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.misarel.everisk.checkers.CheckerMsg;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageQueueTest {

    @Test
    public void nextWaitsAsItsArgumentSays() throws Exception {
        MessageQueue queue = MessageQueue.getInstance();
        long start = System.currentTimeMillis();
        assertNull(queue.next(0));
        assertTrue(System.currentTimeMillis() - start < 900);
        assertNull(queue.next(1));
        assertTrue(System.currentTimeMillis() - start >= 1000);

        CheckerMsg msg = new CheckerMsg("keepalive", "keepalive", "{}");
        new Thread(() -> {
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                return;
            }
            queue.offer(msg);
        }).start();
        assertSame(msg, queue.next(null));
    }
}
