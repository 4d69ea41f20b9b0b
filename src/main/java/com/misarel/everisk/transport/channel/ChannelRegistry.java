/*
 * Keeps one lazily created registry that maps channel names to channels, filled once with upload,
 * download and keepalive channels while holding the class lock.
 */
package com.misarel.everisk.transport.channel;

import java.util.HashMap;
import java.util.Map;

public final class ChannelRegistry {
  private static ChannelRegistry instance;
  private Map<String, Channel> channels = new HashMap<>();

  private ChannelRegistry() {
  }

  public static ChannelRegistry getInstance() {
    synchronized (ChannelRegistry.class) {
      if (instance == null) {
        instance = new ChannelRegistry();
        instance.register(new UploadChannel());
        instance.register(new DownloadChannel());
        instance.register(new KeepaliveChannel());
      }
      return instance;
    }
  }

  private void register(Channel channel) {
    // A name registered twice keeps only the later channel, and getChannel returns null for any
    // name never registered.
    channels.put(channel.getName(), channel);
  }

  public final Channel getChannel(String name) {
    return channels.get(name);
  }
}
