package com.misarel.everisk.transport.channel;

import com.fkp.andjni.JniLib;

import java.util.HashMap;
import java.util.Map;

public final class ChannelRegistry {
  private static ChannelRegistry instance;
  private Map<String, Channel> channels = new HashMap();

  private ChannelRegistry() {
  }

  public static ChannelRegistry getInstance() {
    return (ChannelRegistry) JniLib.cL((int) 188);
  }

  private void register(Channel channel) {
    JniLib.cV(this, channel, (int) 189);
  }

  public final Channel getChannel(String path) {
    return (Channel) JniLib.cL(this, path, (int) 187);
  }
}
