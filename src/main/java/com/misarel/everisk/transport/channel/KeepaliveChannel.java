/*
 * Defines the keepalive channel, a BaseChannel subclass named "keepalive" whose paths come from
 * passing its single receiver path to pathsOf.
 */
package com.misarel.everisk.transport.channel;

import java.util.List;

public final class KeepaliveChannel extends BaseChannel {
    @Override
    public final List<String> getPaths() {
        return pathsOf("/everisk/api/v4/receiver/keepalive");
    }

    @Override
    public final String getName() {
        return "keepalive";
    }
}
