package com.misarel.everisk.checkers;

/**
 * A checker whose check runs once when it starts.
 */
public class SimpleChecker extends BaseChecker {

    public SimpleChecker(String name) {
        super(name, 0);
    }

    @Override
    public void start() {
        new Thread(new Runnable() {
            @Override
            public final void run() {
                try {
                    runCheck();
                } catch (Exception e) {
                    new StringBuilder("check ").append(getName()).append(" exception ").append(e);
                }
            }
        }).start();
    }
}
