package com.misarel.everisk.checkers;

import com.misarel.everisk.transport.MessageTransport;

import java.util.Timer;
import java.util.TimerTask;

/**
 * A checker that, once started, runs its check on a timer of its own: every interval,
 * or once when the interval is 0.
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
        TimerTask task = new TimerTask() {
            @Override
            public final void run() {
                try {
                    runCheck();
                } catch (Exception e) {
                    new StringBuilder("check ").append(name).append(" exception ").append(e);
                }
            }
        };
        if (interval > 0) {
            timer.schedule(task, 0, interval * 1000L);
        } else {
            timer.schedule(task, 0);
        }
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
