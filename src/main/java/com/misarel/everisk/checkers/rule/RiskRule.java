package com.misarel.everisk.checkers.rule;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The sensitive_environment checker's rules, read from its configuration:
 * {"root": [paths], "risk_process": [packages], "risk_app": [packages],
 * "risk_frame": [classes], "sys_conf": {property: value}}.
 */
public final class RiskRule {
    public final String[] rootPaths;
    public final String[] processes;
    public final String[] apps;
    public final String[] frames;
    public final JSONObject sysConf;

    public RiskRule(JSONObject config) {
        this.rootPaths = strings(config.optJSONArray("root"));
        this.processes = strings(config.optJSONArray("risk_process"));
        this.apps = strings(config.optJSONArray("risk_app"));
        this.frames = strings(config.optJSONArray("risk_frame"));
        JSONObject sysConf = config.optJSONObject("sys_conf");
        this.sysConf = sysConf != null ? sysConf : new JSONObject();
    }

    private static String[] strings(JSONArray array) {
        String[] result = new String[array == null ? 0 : array.length()];
        for (int i = 0; i < result.length; i++) {
            result[i] = array.optString(i);
        }
        return result;
    }
}
