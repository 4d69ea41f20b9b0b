package com.misarel.everisk.transport.callback;

import android.os.Handler;
import android.os.Looper;

import com.misarel.everisk.util.DeviceInfo;
import com.misarel.everisk.util.EnvInfo;
import com.fkp.andjni.JniLib;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class CallbackDispatcher {
    private static volatile boolean running = false;
    private static final DispatchThread thread = new DispatchThread();

    public static void enqueue(String message) {
        JniLib.cV(message, 180);
    }

    static final class DispatchThread extends Thread {
        private static volatile Map<String, List<String>> pendingMessages = Collections.synchronizedMap(new HashMap<>());
        private final Map<?, ?> callbacks = EnvInfo.getEnvironmentMap();
        final String protocolTypeKey = "protol_type";
        final String seedKey = "seed";

        DispatchThread() {
        }

        private Map<Object, List<String>> pollPendingMessage() {
            Map<Object, List<String>> map;
            Iterator callriter = callbacks.keySet().iterator();
            while (true) {
                if (callriter.hasNext()) {
                    Object next = callriter.next();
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
                    for (Object callbackMap : (Set) callbacks.get(callbackType)) {
                        new StringBuilder("==============call back set:[").append(callbackMap.toString()).append("]");
                        EnvInfo.storeValue(callbackMap, callbackType, message);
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
                    DeviceInfo.invokeNativeVoidNoArg();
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
            JniLib.cV(callback, 178);
        }

        public static void unregisterCallback(Object callback) {
            JniLib.cV(callback, 179);
        }
    }
}
