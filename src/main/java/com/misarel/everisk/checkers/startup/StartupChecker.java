package com.misarel.everisk.checkers.startup;

import com.misarel.everisk.checkers.SimpleChecker;
import com.fkp.andjni.JniLib;

/**
 * 程序启动信息
 */
public class StartupChecker extends SimpleChecker {

    public StartupChecker() {
        super("startup");
    }

    @Override
    public final void check() {
        JniLib.cV(this, 170);
    }
}
