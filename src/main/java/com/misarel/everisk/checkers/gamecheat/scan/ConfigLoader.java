/*
 * Reads a JSON array from the check context's config under the given key, returning a new empty
 * array when the key is missing or holds no array.
 */
package com.misarel.everisk.checkers.gamecheat.scan;


import org.json.JSONArray;

public final class ConfigLoader {
    private static ConfigLoader instance;

    public static ConfigLoader getInstance() {
        if (instance == null) {
            instance = new ConfigLoader();
        }
        return instance;
    }

    private ConfigLoader() {}

    public static JSONArray load(CheckContext ctx, String key) {
        JSONArray array = ctx.config.optJSONArray(key);
        return array != null ? array : new JSONArray();
    }
}
