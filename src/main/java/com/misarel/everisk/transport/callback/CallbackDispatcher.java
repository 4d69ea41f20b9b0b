package com.misarel.everisk.transport.callback;

import android.os.Handler;
import android.os.Looper;

import com.misarel.everisk.checkers.BaseChecker;
import com.misarel.everisk.util.DeviceInfo;
import com.misarel.everisk.util.EnvInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class CallbackDispatcher {
    private static volatile boolean running = false;
    private static final DispatchThread thread = new DispatchThread();

    public static void enqueue(String message) {
        try {
            String type = new JSONObject(message).getString(thread.protocolTypeKey).toLowerCase(Locale.ROOT);
            synchronized (DispatchThread.pendingMessages) {
                DispatchThread.pendingMessages.computeIfAbsent(type, key -> new ArrayList<>()).add(message);
            }
            synchronized (CallbackDispatcher.class) {
                if (!running) {
                    running = true;
                    thread.start();
                }
            }
        } catch (JSONException e) {
            new StringBuilder("enqueue message exception ").append(e);
        }
    }

    public static final class DispatchThread extends Thread {
        private static volatile Map<String, List<String>> pendingMessages = Collections.synchronizedMap(new HashMap<>());
        private final Map<?, ?> callbacks = EnvInfo.getCheckerCallbacks();
        final String protocolTypeKey = "protol_type";
        final String seedKey = "seed";

        DispatchThread() {
        }

        private Map<Object, List<String>> pollPendingMessage() {
            Map<Object, List<String>> map;
            Iterator iterator = callbacks.keySet().iterator();
            while (true) {
                if (iterator.hasNext()) {
                    Object next = iterator.next();
                    if (pendingMessages.containsKey(next.toString().toLowerCase(Locale.ROOT))) {
                        map = new HashMap<>();
                        List<String> message = pendingMessages.remove(next.toString().toLowerCase(Locale.ROOT));
                        map.put(next, message);
                        break;
                    }
                } else {
                    map = null;
                    break;
                }
            }
            return map;
        }

        public final boolean deliverPending(Map<Object, List<String>> map) {
            Object callbackType = map.keySet().toArray()[0];
            for (String message : map.get(callbackType)) {
                new StringBuilder("==============callback type:[").append(callbackType.toString()).append("] message:[").append(message).append("].");
                try {
                    for (Object callback : (Set) callbacks.get(callbackType)) {
                        new StringBuilder("==============call back set:[").append(callback.toString()).append("]");
                        EnvInfo.runCheck(callback, callbackType, message);
                    }
                } catch (Exception e) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public final void run() {
            Handler handler = new Handler(Looper.getMainLooper());
            while (true) {
                Map<Object, List<String>> pending = pollPendingMessage();
                if (pending == null) {
                    DeviceInfo.pause();
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public final void run() {
                            deliverPending(pending);
                        }
                    });
                }
            }
        }

        public static void registerCallback(Object callback) {
            checkerCallbacks().computeIfAbsent(((BaseChecker) callback).getName(), name -> ConcurrentHashMap.newKeySet()).add(callback);
        }

        public static void unregisterCallback(Object callback) {
            Set<Object> callbacks = checkerCallbacks().get(((BaseChecker) callback).getName());
            if (callbacks != null) {
                callbacks.remove(callback);
            }
        }

        @SuppressWarnings("unchecked")
        private static Map<String, Set<Object>> checkerCallbacks() {
            return (Map<String, Set<Object>>) EnvInfo.getCheckerCallbacks();
        }
    }
}
