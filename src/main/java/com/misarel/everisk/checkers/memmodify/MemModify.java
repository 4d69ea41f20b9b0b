/*
 * Checker named "modify" whose check() ends the app's own process, and which passes modification
 * messages as two strings to native code through JniLib.
 */
package com.misarel.everisk.checkers.memmodify;

import com.misarel.everisk.checkers.SimpleChecker;
import com.misarel.everisk.util.ProcessUtil;
import com.fkp.andjni.JniLib;

import java.util.Random;

public class MemModify extends SimpleChecker {
    private int randomId = new Random().nextInt(10000000);

    public MemModify() {
        super("modify");
    }

    @Override
    public final void check() {
        // Passes the current process id, so the process targeted is the app running this checker
        // rather than any other.
        ProcessUtil.killProcess(android.os.Process.myPid());
    }

    public void sendModifyMsg(String str, String str2) {
		JniLib.cV(this, str, str2, 149);
    }
}
