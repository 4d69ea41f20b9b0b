package com.misarel.everisk.checkers.config;

import org.json.JSONObject;

public final class CheckerConfig {

    /**
     * @return the named checker's configuration, or null when the server gave none
     */
    public static JSONObject getConfig(String name) {
        JSONObject config = ConfigReader.config;
        JSONObject checkers = config == null ? null : config.optJSONObject("checker");
        return checkers == null ? null : checkers.optJSONObject(name);
    }
}
