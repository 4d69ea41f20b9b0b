package com.misarel.everisk.checkers.gamecheat.scan;

import com.fkp.andjni.JniLib;

import org.json.JSONArray;

public final class ConfigLoader {
    private static ConfigLoader instance;

    public static ConfigLoader getInstance() {
        return (ConfigLoader) JniLib.cL(83);
    }

    private ConfigLoader() {}

    public static JSONArray load(CheckContext ctx, String string) {
        return (JSONArray) JniLib.cL(ctx, string, 84);
    }
}
