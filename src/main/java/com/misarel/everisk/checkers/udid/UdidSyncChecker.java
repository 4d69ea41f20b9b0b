package com.misarel.everisk.checkers.udid;

import com.misarel.everisk.checkers.BaseChecker;
import com.fkp.andjni.JniLib;

public class UdidSyncChecker extends BaseChecker {
    public UdidSyncChecker() {
        super("udid_sync", 10);
    }

    @Override
    public final void check() {
        JniLib.cV(this, 171);
    }
}
