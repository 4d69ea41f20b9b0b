/*
 * Holds checker messages in one process-wide priority queue for consumers, and passes every
 * offered message to the persister so persistent ones can be saved to the database. When a
 * consumer finds the queue empty, stored messages are reloaded and dispatched again before the
 * read waits.
 */
package com.misarel.everisk.transport.queue;

import com.misarel.everisk.checkers.CheckerMsg;
import com.misarel.everisk.transport.MessageDispatcher;
import com.misarel.everisk.transport.queue.store.MessagePersister;
import com.misarel.everisk.transport.queue.store.MessageStore;

import java.util.List;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.TimeUnit;

public final class MessageQueue {
    private static MessageQueue instance;
    private PriorityBlockingQueue<CheckerMsg> queue = new PriorityBlockingQueue<>();

    private MessageQueue() {
    }

    public final CheckerMsg next(Integer waitSec) throws InterruptedException {
        // Only an empty queue triggers a reload, so each empty read dispatches at most one batch
        // from loadMessages, which holds up to 10 rows.
        if (this.queue.size() == 0) {
            // creating the persister registers its message callback
            MessagePersister.getInstance();
            if (MessageDispatcher.isPersistenceEnabled()) {
                List<CheckerMsg> messages = MessageStore.getInstance().loadMessages();
                if (messages != null) {
                    for (CheckerMsg checkerMsg : messages) {
                        MessageDispatcher.dispatch(checkerMsg);
                    }
                }
            }
        }
        // A null or negative wait blocks indefinitely. A wait of 0 returns at once, possibly with
        // null. A positive value waits that many seconds and gives null on timeout.
        if (waitSec == null || waitSec.intValue() < 0) {
            return this.queue.take();
        }
        if (waitSec.intValue() == 0) {
            return this.queue.poll();
        }
        return this.queue.poll(waitSec.intValue(), TimeUnit.SECONDS);
    }

    public static MessageQueue getInstance() {
        synchronized (MessageQueue.class) {
            if (instance == null) {
                instance = new MessageQueue();
            }
            return instance;
        }
    }

    public final boolean offer(CheckerMsg msg) {
        // PriorityBlockingQueue is unbounded, so this gives true. Persisting runs for every
        // message, and persist itself skips messages that are not persistent.
        boolean offered = this.queue.offer(msg);
        MessagePersister.getInstance().persist(msg);
        return offered;
    }
}
