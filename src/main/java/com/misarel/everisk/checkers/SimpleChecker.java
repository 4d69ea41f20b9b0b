package com.misarel.everisk.checkers;

/**
 * A checker whose check runs once when it starts.
 */
public class SimpleChecker extends BaseChecker {

    public SimpleChecker(String name) {
        super(name, 0);
    }
}
