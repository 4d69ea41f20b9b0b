package com.misarel.everisk.transport;

import com.misarel.everisk.checkers.CheckerMsg;
import com.misarel.everisk.checkers.CheckerManager;
import com.misarel.everisk.checkers.config.ConfigReader;
import com.misarel.everisk.transport.callback.CallbackRegistry;
import com.misarel.everisk.transport.callback.MessageCallback;
import com.misarel.everisk.transport.channel.ChannelManager;
import com.misarel.everisk.transport.flowcontrol.FlowControlManager;
import com.fkp.andjni.JniLib;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class MessageTransport {
    private static MessageTransport instance = null;
    private static final Map<String, CheckerMsg> messageMap = new ConcurrentHashMap<>();
    private static final List<CheckerMsg> outgoing = Collections.synchronizedList(new ArrayList<>());
    private static final List<CheckerMsg> received = Collections.synchronizedList(new ArrayList<>());
    private static boolean serverEnabled = true;
    private static ReentrantLock lock = new ReentrantLock();
    private static Condition enabledCondition = MessageTransport.lock.newCondition();
    private final Map<Object, CountDownLatch> latches = new ConcurrentHashMap<>();
    private MessageCallback callback = new MessageCallback() {
        @Override
        public final void onSuccess(CheckerMsg checkerMsg) {
            dispatch(checkerMsg);
        }

        @Override
        public final void onFailure(CheckerMsg checkerMsg) {
            dispatch(checkerMsg);
        }

        private void dispatch(Object checkerMsg) {
            CountDownLatch latch = latches.get(checkerMsg);
            if (latch != null) {
                latch.countDown();
            }
        }
    };

    private MessageTransport() {
        ChannelManager.getInstance().start();
        new Timer().schedule(new TimerTask() {
            @Override
            public final void run() {
                if (TransportManager.isStopped()) {
                    cancel();
                    return;
                }
                CheckerMsg download = new CheckerMsg("download", "download", "{}");
                send(download);
                ConfigReader.update(download.getData());
                send(new CheckerMsg("keepalive", "keepalive", "{}"));
            }
        }, 1000L, 30000L);
    }

    public static void waitForServerEnabled() {
        MessageTransport.lock.lock();
        try {
            while (!serverEnabled) {
                enabledCondition.await();
            }
        } catch (InterruptedException e) {
            new StringBuilder("waitForServerRequestEnabled: ").append(e);
        } finally {
            lock.unlock();
        }
    }

    public static void send(CheckerMsg checkerMsg) {
        boolean isReached = false;
        MessageTransport instance = getInstance();
        CountDownLatch countDownLatch = new CountDownLatch(1);
        instance.latches.put(checkerMsg, countDownLatch);
        CallbackRegistry.addCallback(instance.callback, checkerMsg.type);
        synchronized (MessageTransport.class) {
            shouldSend(checkerMsg);
        }
        try {
            isReached = countDownLatch.await(10000L, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
        } finally {
            instance.latches.remove(checkerMsg);
            CallbackRegistry.removeCallback(instance.callback, checkerMsg.type);
        }
        if (isReached) {
            // 等待回调执行完毕
            while (!CallbackRegistry.getInstance().isIdle()) {
            }
        }
    }
    public static synchronized void init() {
        if (instance == null) {
            instance = new MessageTransport();
        }
    }

    public static boolean isHandled(CheckerMsg checkerMsg) {
        return JniLib.cZ(checkerMsg, 183);
    }

    public static boolean isIdle() {
        return JniLib.cZ(184);
    }

    private static boolean shouldSend(CheckerMsg checkerMsg) {
        FlowControlManager flowControl = FlowControlManager.getInstance();
        if (!flowControl.isFlowEnabled()) {
            return false;
        }
        if (flowControl.getFlowMode() == FlowControlManager.FlowMode.FULL_START || !checkerMsg.persistent) {
            MessageDispatcher.dispatch(checkerMsg);
            return true;
        }
        CheckerManager.pendingMessages.computeIfAbsent(checkerMsg.checkerName,
                name -> Collections.synchronizedList(new ArrayList<>())).add(checkerMsg);
        return false;
    }
    private static MessageTransport getInstance() {
        init();
        return instance;
    }
}
