package com.misarel.everisk.transport.queue.store;

import android.util.Pair;

import com.misarel.everisk.checkers.CheckerMsg;
import com.misarel.everisk.util.EnvInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class StoredMessage {
  private static final Map<String, String> encodeCache;
  private static final List<Pair<String, String>> decodeCache;
  private static int maxCacheEntries;
  public final String key;
  public final String payloadOne;
  public final String payloadTwo;
  public final String payloadThree;
  public final String payloadFour;

  static {
    encodeCache = new HashMap();
    decodeCache = new ArrayList();
    maxCacheEntries = 5;
  }

  public StoredMessage(CheckerMsg checkerMsg) {
    this.key = checkerMsg.id;
    this.payloadOne = encode(checkerMsg.type, true);
    this.payloadTwo = encode(checkerMsg.checkerName, true);
    this.payloadThree = encode(checkerMsg.content, false);
    this.payloadFour = encode(checkerMsg.extra, false);
  }

  public StoredMessage(String key, String payloadOne, String payloadTwo, String payloadThree, String payloadFour) {
    this.key = key;
    this.payloadOne = payloadOne;
    this.payloadTwo = payloadTwo;
    this.payloadThree = payloadThree;
    this.payloadFour = payloadFour;
  }

  private static String encode(String payload, boolean cache) {
    String result = null;
    if (cache) {
      synchronized (encodeCache) {
        String cachedName;
        if (!encodeCache.containsKey(payload) && (cachedName = EnvInfo.encode(payload)) != null) {
          encodeCache.put(payload, cachedName);
        }
        result = (String) encodeCache.get(payload);
      }
    } else {
      result = EnvInfo.encode(payload);
      synchronized (decodeCache) {
        if (decodeCache.size() > maxCacheEntries) {
          decodeCache.remove(0);
        }
        decodeCache.add(new Pair<>(payload, result));
      }
    }
    return result;
  }

  private static String decode(String input, boolean cache) {
    String result = null;
    if (cache) {
      synchronized (encodeCache) {
        Iterator<Map.Entry<String, String>> iterator = encodeCache.entrySet().iterator();
        while (true) {
          if (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            if (entry.getValue().equals(input)) {
              result = (String) entry.getKey();
              break;
            }
          } else {
            break;
          }
        }
        if (result == null) {
          result = EnvInfo.decode(input);
          encodeCache.put(result, input);
        }
      }
    } else {
      synchronized (decodeCache) {
        Iterator<Pair<String, String>> iterator = decodeCache.iterator();
        while (true) {
          if (iterator.hasNext()) {
            Pair<String, String> next = iterator.next();
            if (((String) next.second).equals(input)) {
              result = (String) next.first;
              iterator.remove();
              break;
            }
          } else {
            break;
          }
        }
        if (result == null) {
          result = EnvInfo.decode(input);
        }
      }
    }
    return result;
  }

  public final CheckerMsg toCheckerMsg() {
    return new CheckerMsg(this.key, decode(this.payloadOne, true), decode(this.payloadTwo, true),
        decode(this.payloadThree, false), decode(this.payloadFour, false));
  }
}
