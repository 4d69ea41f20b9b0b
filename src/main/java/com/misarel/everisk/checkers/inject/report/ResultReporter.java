package com.misarel.everisk.checkers.inject.report;

/**
 * Where inject results are reported from. The results go out through
 * InjectChecker's own report, so there is nothing to prepare here.
 */
public final class ResultReporter {

    private ResultReporter() {
    }

    public static void init() {
    }
}
