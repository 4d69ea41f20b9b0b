package com.misarel.everisk.transport;

import com.misarel.everisk.transport.channel.ChannelManager;

public final class TransportManager {
    private static volatile boolean stopped = false;

    /** Ends the sender thread and the transport's timer for good. */
    public static void stop() {
        stopped = true;
        ChannelManager.getInstance().stop();
    }

    public static boolean isStopped() {
        return stopped;
    }
}
