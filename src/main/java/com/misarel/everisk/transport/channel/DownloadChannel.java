/*
 * Defines the download channel, a BaseChannel subclass named "download" whose paths come from
 * passing its single receiver path to pathsOf.
 */
package com.misarel.everisk.transport.channel;

import java.util.List;

public final class DownloadChannel extends BaseChannel {
    @Override
    public final List<String> getPaths() {
        return pathsOf("/everisk/api/v4/receiver/download");
    }

    @Override
    public final String getName() {
        return "download";
    }
}
