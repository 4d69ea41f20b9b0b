package com.misarel.everisk;

import android.content.Context;

import com.misarel.everisk.checkers.CheckerManager;
import com.misarel.everisk.checkers.config.ConfigReader;
import com.misarel.everisk.transport.MessageTransport;
import com.misarel.everisk.transport.flowcontrol.FlowControlManager;
import com.misarel.everisk.util.EnvInfo;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * The SDK's start: keeps the host app's context and key, and takes the user data
 * that the user_data checker sends.
 */
public final class Agent {
    private static Context context = null;
    private static String appKey = null;

    public static void init(Context ctx, String key) {
        context = ctx.getApplicationContext();
        appKey = key;
        ConfigReader.load();
        FlowControlManager.getInstance().setFlowMode(FlowControlManager.FlowMode.ONLY_KEEPALIVE);
        MessageTransport.init();
        CheckerManager.getInstance();
    }

    public static Context getContext() {
        return context;
    }

    public static String getAppKey() {
        return appKey;
    }

    public static void setEnabled(boolean enabled) {
        CheckerManager.getInstance().setEnabled(enabled);
    }

    /** Adds a text to the user data, sent with the rest of it. */
    public static void addUserString(String key, String value) {
        addUserData(EnvInfo.getUserStrings(), key, value);
    }

    /** Adds an object to the user data, sent with the rest of it. */
    public static void addUserObject(String key, JSONObject value) {
        addUserData(EnvInfo.getUserObjects(), key, value);
    }

    /** Adds an object sent alone, unless it is the same as the one sent last. */
    public static void addUserMessage(String key, JSONObject value) {
        addUserData(EnvInfo.getUserMessages(), key, value);
    }

    @SuppressWarnings("unchecked")
    private static void addUserData(Object entries, String key, Object value) {
        // one step under the map's lock, so a list that UserDataChecker takes out meanwhile can't miss the value
        ((Map<String, List<Object>>) entries).compute(key, (k, values) -> {
            List<Object> list = values != null ? values : new CopyOnWriteArrayList<>();
            list.add(value);
            return list;
        });
    }
}
