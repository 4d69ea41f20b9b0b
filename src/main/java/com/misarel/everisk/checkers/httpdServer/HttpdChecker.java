package com.misarel.everisk.checkers.httpdServer;

import com.misarel.everisk.checkers.BaseChecker;
import com.fkp.andjni.JniLib;

public class HttpdChecker extends BaseChecker {
    public static boolean enabled = false;
    public static boolean running = false;
    public HttpdService service = null;

    public HttpdChecker() {
        super("httpd", 60);
    }

    @Override
    public final void start() {
        JniLib.cV(this, 115);
    }

    @Override
    public final void runCheck() {
        JniLib.cV(this, 116);
    }
}
