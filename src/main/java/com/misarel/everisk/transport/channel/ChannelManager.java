package com.misarel.everisk.transport.channel;

import com.misarel.everisk.checkers.CheckerMsg;
import com.misarel.everisk.transport.MessageTransport;
import com.misarel.everisk.transport.callback.CallbackRegistry;
import com.misarel.everisk.transport.queue.MessageQueue;

/**
 * Runs the one sender thread: takes each queued message, posts it on its channel and
 * tells the callbacks how it went.
 */
public final class ChannelManager {
    private static ChannelManager instance = null;
    private Thread sender = null;

    private ChannelManager() {
    }

    public static synchronized ChannelManager getInstance() {
        if (instance == null) {
            instance = new ChannelManager();
        }
        return instance;
    }

    public synchronized void start() {
        if (sender != null) {
            return;
        }
        sender = new Thread(new Runnable() {
            @Override
            public final void run() {
                try {
                    while (!Thread.currentThread().isInterrupted()) {
                        CheckerMsg msg = MessageQueue.getInstance().next(30);
                        if (msg == null) {
                            continue;
                        }
                        MessageTransport.waitForServerEnabled();
                        boolean isReached = ChannelRegistry.getInstance().getChannel(msg.type).post(msg);
                        CallbackRegistry.getInstance().deliverResult(msg, isReached);
                        CallbackRegistry.getInstance().deliverGlobalResult(msg, isReached);
                        if (!isReached) {
                            // the server is away: don't poll it in a tight loop
                            Thread.sleep(5000);
                        }
                    }
                } catch (InterruptedException e) {
                    new StringBuilder("sender stopped ").append(e);
                }
            }
        }, "everisk-sender");
        sender.start();
    }

    public synchronized void stop() {
        if (sender != null) {
            sender.interrupt();
        }
    }
}
