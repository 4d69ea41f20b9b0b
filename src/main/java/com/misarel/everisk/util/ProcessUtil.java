package com.misarel.everisk.util;

public final class ProcessUtil {

    public static void killProcess(int pid) {
        android.os.Process.killProcess(pid);
    }
}
