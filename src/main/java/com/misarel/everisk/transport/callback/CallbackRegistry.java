package com.misarel.everisk.transport.callback;

import com.misarel.everisk.checkers.CheckerMsg;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class CallbackRegistry {
    private static CallbackRegistry instance;
    private volatile boolean idle = false;
    private final Map<String, Set<MessageCallback>> callbacksByType = Collections.synchronizedMap(new HashMap<>());
    private final Map<String, Set<MessageCallback>> globalCallbacks = Collections.synchronizedMap(new HashMap<>());

    private CallbackRegistry() {
    }

    public static void addCallback(MessageCallback callback, String type) {
        CallbackRegistry instance = getInstance();
        if (type == null) {
            type = "callback-for-all-response";
        }
        synchronized (instance.callbacksByType) {
            Set<MessageCallback> set = instance.callbacksByType.get(type);
            if (set == null) {
                set = new HashSet<>();
                set.add(callback);
                instance.callbacksByType.put(type, set);
                return;
            }
            set.add(callback);
        }
    }
    public static void addGlobalCallback(MessageCallback callback) {
        CallbackRegistry instance = getInstance();
        synchronized (instance.globalCallbacks) {
            Set<MessageCallback> set = instance.globalCallbacks.get("callback-for-all-response");
            if (set == null) {
                set = new HashSet<>();
                set.add(callback);
                instance.globalCallbacks.put("callback-for-all-response", set);
                return;
            }
            set.add(callback);
        }
    }

    public static void removeCallback(MessageCallback callback, String type) {
        CallbackRegistry instance = getInstance();
        if (type == null) {
            type = "callback-for-all-response";
        }
        synchronized (instance.callbacksByType) {
            Set<MessageCallback> set = instance.callbacksByType.get(type);
            if (set != null) {
                set.remove(callback);
            }
        }
    }
    private void notifyCallbacks(Map<String, Set<MessageCallback>> map, CheckerMsg checkerMsg, boolean isReached) {
        synchronized (map) {
            idle = false;
            try {
                Set<MessageCallback> callbacks = map.get("callback-for-all-response");
                Set<MessageCallback> callbacksByType = map.get(checkerMsg.type);
                List<MessageCallback> delivered = new ArrayList<>();
                if (callbacks != null) {
                    delivered.addAll(callbacks);
                }
                if (callbacksByType != null) {
                    delivered.addAll(callbacksByType);
                }
                for (MessageCallback callback : delivered) {
                    if (isReached) {
                        callback.onSuccess(checkerMsg);
                    } else {
                        callback.onFailure(checkerMsg);
                    }
                }
            } catch (Exception e) {
                new StringBuilder("execute callback exception ").append(e);
            }
            idle = true;
        }
    }

    public final boolean isIdle() {
        return idle;
    }

    public static CallbackRegistry getInstance() {
        synchronized (CallbackRegistry.class) {
            if (instance == null) {
                instance = new CallbackRegistry();
            }
            return instance;
        }
    }

    public final void deliverResult(CheckerMsg checkerMsg, boolean isReached) {
        notifyCallbacks(callbacksByType, checkerMsg, isReached);
    }

    public final void deliverGlobalResult(CheckerMsg checkerMsg, boolean isReached) {
        notifyCallbacks(globalCallbacks, checkerMsg, isReached);
    }
}
