package com.misarel.everisk.checkers;

import com.misarel.everisk.transport.MessageTransport;

import java.util.Timer;
import java.util.TimerTask;

/**
 * A checker that, once started, runs its check every interval on a timer of its own.
 */
public class BaseChecker {
    private final String name;
    private final int interval;
    private Timer timer = null;

    public BaseChecker(String name, int interval) {
        this.name = name;
        this.interval = interval;
    }

    public final String getName() {
        return name;
    }

    public synchronized void start() {
        stop();
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public final void run() {
                try {
                    runCheck();
                } catch (Exception e) {
                    new StringBuilder("check ").append(name).append(" exception ").append(e);
                }
            }
        }, 0, interval * 1000L);
    }

    public void runCheck() {
        check();
    }

    public void check() {
    }

    public synchronized void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public void report(String type, String name, String data) {
        MessageTransport.send(new CheckerMsg(type, name, data));
    }
}
