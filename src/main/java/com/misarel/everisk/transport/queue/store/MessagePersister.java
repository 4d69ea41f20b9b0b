/*
 * Batches persistent messages in a pending set and writes them to MessageStore from a single
 * scheduler thread, then deletes a message's row once a delivery callback reports success. Each
 * persist adds a message and restarts a five-second quiet period. The flush task writes only when
 * that period has passed or more than five messages are waiting. Compound reads and writes of the
 * pending set lock on the set itself, which also orders flushing against success callbacks.
 */
package com.misarel.everisk.transport.queue.store;

import com.misarel.everisk.checkers.CheckerMsg;
import com.misarel.everisk.transport.callback.CallbackRegistry;
import com.misarel.everisk.transport.callback.MessageCallback;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class MessagePersister {
  private static MessagePersister instance;
  private final Set<CheckerMsg> pendingMessages = Collections.synchronizedSet(new HashSet<>());
  ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
  private volatile long flushDeadline = 0;
  private Runnable flushTask = new Runnable() {
    @Override
    public final void run() {
      // Each persist schedules its own run, so earlier runs skip. For example, messages at t=0 s
      // and t=3 s give runs at 5 s (deadline 8 s, 2 pending, skip) and at 8 s (flush).
      if (System.currentTimeMillis() < MessagePersister.this.flushDeadline && MessagePersister.this.pendingMessages.size() <= 5) {
        return;
      }
      synchronized (MessagePersister.this.pendingMessages) {
        if (MessagePersister.this.pendingMessages.size() != 0) {
          // If the save fails, the set is kept, and those messages are tried again only when a
          // later persist schedules another run.
          if (MessageStore.getInstance().saveMessages(MessagePersister.this.pendingMessages)) {
            Iterator<CheckerMsg> iterator = MessagePersister.this.pendingMessages.iterator();
            while (iterator.hasNext()) {
              CheckerMsg checkerMsg = iterator.next();
              new StringBuilder("flush to db ").append(checkerMsg.id);
              // Marking a message stored stops persist from queuing it again and tells onSuccess
              // to delete its row.
              checkerMsg.setStored(true);
            }
            MessagePersister.this.pendingMessages.clear();
          }
        }
      }
    }
  };
  private MessageCallback persistListener = new MessageCallback() {
    @Override
    public final void onSuccess(CheckerMsg checkerMsg) {
      if (checkerMsg.persistent) {
        synchronized (MessagePersister.this.pendingMessages) {
          if (MessagePersister.this.pendingMessages.contains(checkerMsg)) {
            MessagePersister.this.pendingMessages.remove(checkerMsg);
          }
          if (checkerMsg.isStored() && MessageStore.getInstance().deleteMessage(checkerMsg)) {
            checkerMsg.setStored(false);
          }
        }
      }
    }

    @Override
    public final void onFailure(CheckerMsg checkerMsg) {
    }
  };

  private MessagePersister() {
    CallbackRegistry.addCallback(this.persistListener, null);
  }

  public final void persist(CheckerMsg msg) {
    if (msg.persistent && !msg.isStored()) {
      synchronized (this.pendingMessages) {
        new StringBuilder("receive message to persist ").append(msg.id);
        this.pendingMessages.add(msg);
        this.flushDeadline = System.currentTimeMillis() + TimeUnit.MILLISECONDS.convert(5, TimeUnit.SECONDS);
        this.scheduler.schedule(this.flushTask, 5, TimeUnit.SECONDS);
      }
    }
  }

  public static MessagePersister getInstance() {
    synchronized (MessagePersister.class) {
      if (instance == null) {
        instance = new MessagePersister();
      }
      return instance;
    }
  }
}
