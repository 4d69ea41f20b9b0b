/*
 * Keeps an embedded HTTP service running. start only schedules checks when a config exists for
 * "httpd", and each run starts a new HttpdService if none exists or the last one is no longer
 * alive. The static running flag records whether the latest start attempt succeeded.
 */
package com.misarel.everisk.checkers.httpdServer;

import com.misarel.everisk.checkers.BaseChecker;
import com.misarel.everisk.checkers.config.CheckerConfig;

import java.io.IOException;

public class HttpdChecker extends BaseChecker {
    public static boolean enabled = false;
    public static boolean running = false;
    public HttpdService service = null;

    public HttpdChecker() {
        super("httpd", 60);
    }

    @Override
    public final void start() {
        enabled = CheckerConfig.getConfig(getName()) != null;
        if (enabled) {
            super.start();
        }
    }

    @Override
    public final void runCheck() {
        if (service == null || !service.isAlive()) {
            try {
                service = new HttpdService(this);
                service.start();
                running = true;
            } catch (IOException e) {
                running = false;
                new StringBuilder("httpd start exception ").append(e);
            }
        }
    }
}
