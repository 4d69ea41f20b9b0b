package com.misarel.everisk.checkers.config;

import com.misarel.everisk.transport.callback.CallbackDispatcher;
import com.misarel.everisk.util.CacheStore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The server's configuration, {"checker": {name: {...}}}: cached across runs and
 * replaced by each download reply.
 */
public final class ConfigReader {
    public static volatile JSONObject config = null;

    public static void load() {
        config = CacheStore.getCachedJson("config");
    }

    /**
     * Takes a download reply {"checker": {...}, "messages": [...]}.
     */
    public static void update(String reply) {
        if (reply == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject(reply);
            if (json.has("checker")) {
                config = new JSONObject().put("checker", json.getJSONObject("checker"));
                CacheStore.putCachedJson("config", config);
            }
            JSONArray messages = json.optJSONArray("messages");
            for (int i = 0; messages != null && i < messages.length(); i++) {
                CallbackDispatcher.enqueue(messages.get(i).toString());
            }
        } catch (JSONException e) {
            new StringBuilder("download reply exception ").append(e);
        }
    }
}
