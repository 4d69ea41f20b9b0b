package com.misarel.everisk.checkers.startup;

import com.misarel.everisk.checkers.SimpleChecker;
import com.misarel.everisk.util.DeviceInfo;

import org.json.JSONObject;

/**
 * 程序启动信息
 */
public class StartupChecker extends SimpleChecker {

    public StartupChecker() {
        super("startup");
    }

    @Override
    public final void check() {
        JSONObject info = DeviceInfo.collectDeviceInfo();
        if (info != null) {
            report("upload", getName(), info.toString());
        }
    }
}
