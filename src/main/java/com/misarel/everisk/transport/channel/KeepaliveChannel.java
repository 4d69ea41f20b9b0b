package com.misarel.everisk.transport.channel;

import com.fkp.andjni.JniLib;

import java.util.List;

public final class KeepaliveChannel extends BaseChannel {
    @Override
    public final List<String> getPaths() {
        return pathsOf("/everisk/api/v4/receiver/keepalive");
    }

    @Override
    public final String getName() {
        return (String) JniLib.cL(this, 191);
    }
}
