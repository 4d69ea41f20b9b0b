package com.misarel.everisk.transport;

import com.misarel.everisk.checkers.CheckerMsg;
import com.misarel.everisk.transport.queue.MessageQueue;

public final class MessageDispatcher {

    public static boolean isPersistenceEnabled() {
        return true;
    }

    public static void dispatch(CheckerMsg msg) {
        MessageQueue.getInstance().offer(msg);
    }
}
