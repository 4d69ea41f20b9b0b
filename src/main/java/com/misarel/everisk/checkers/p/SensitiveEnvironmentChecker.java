package com.misarel.everisk.checkers.p;

import com.misarel.everisk.checkers.BaseChecker;
import com.fkp.andjni.JniLib;

public class SensitiveEnvironmentChecker extends BaseChecker  {

    public SensitiveEnvironmentChecker() {
        super("sensitive_environment", 10);
    }
    @Override
    public final void check() {
        JniLib.cV(this, 166);
    }
}
