package com.misarel.everisk.transport.callback;

import com.fkp.andjni.JniLib;

public final class ServiceLocator {
    private static ServiceLocator instance;

    private ServiceLocator() {
    }

    public static ServiceLocator getInstance() {
        return (ServiceLocator) JniLib.cL(181);
    }

}
