/*
 * Stand-in for the protector's native library com.fkp.andjni.JniLib, which can't be had.
 * A call JniLib.cX(..., N) stood for a method body that the protector moved into that library.
 * This stand-in runs no body: every call throws UnsupportedOperationException naming the
 * body's index N (the last argument).
 */
package com.fkp.andjni;

public final class JniLib {

    private JniLib() {
    }

    private static UnsupportedOperationException missing(Object[] args) {
        return new UnsupportedOperationException("protected body " + args[args.length - 1] + " is not available");
    }

    public static void cV(Object... args) {
        throw missing(args);
    }

    public static Object cL(Object... args) {
        throw missing(args);
    }

    public static boolean cZ(Object... args) {
        throw missing(args);
    }

    public static long cJ(Object... args) {
        throw missing(args);
    }

    public static int cI(Object... args) {
        throw missing(args);
    }
}
