/*
 * Converts a message to and from its database row form. Type and checker name go through
 * EnvInfo.encode with a cache used in both directions. Content and extra go through a short list
 * of recent plain and encoded pairs. The key is copied unchanged. On decode, the stored string is
 * first looked up among cached encoded values, and EnvInfo.decode is called only on a miss.
 */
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
  /**
   * Caps the recent-pair list. One entry is removed only when the size is above 5, so the list
   * holds at most 6 pairs.
   */
  private static int maxCacheEntries;
  public final String key;
  public final String type;
  public final String checkerName;
  public final String content;
  public final String extra;

  static {
    encodeCache = new HashMap();
    decodeCache = new ArrayList();
    maxCacheEntries = 5;
  }

  public StoredMessage(CheckerMsg checkerMsg) {
    this.key = checkerMsg.id;
    this.type = encode(checkerMsg.type, true);
    this.checkerName = encode(checkerMsg.checkerName, true);
    this.content = encode(checkerMsg.content, false);
    this.extra = encode(checkerMsg.extra, false);
  }

  public StoredMessage(String key, String type, String checkerName, String content, String extra) {
    this.key = key;
    this.type = type;
    this.checkerName = checkerName;
    this.content = content;
    this.extra = extra;
  }

  private static String encode(String payload, boolean cache) {
    String result = null;
    if (cache) {
      synchronized (encodeCache) {
        String cachedName;
        // Null results from EnvInfo.encode are not cached, so the get returns null and encoding is
        // tried again next time.
        if (!encodeCache.containsKey(payload) && (cachedName = EnvInfo.encode(payload)) != null) {
          encodeCache.put(payload, cachedName);
        }
        result = encodeCache.get(payload);
      }
    } else {
      result = EnvInfo.encode(payload);
      synchronized (decodeCache) {
        // The oldest pair goes first: with 6 pairs, adding one removes index 0 and the list stays
        // at 6.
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
            // The map is keyed by plain text, so finding an encoded value needs a linear scan over
            // the values.
            if (entry.getValue().equals(input)) {
              result = entry.getKey();
              break;
            }
          } else {
            break;
          }
        }
        if (result == null) {
          result = EnvInfo.decode(input);
          // Caching the decoded pair lets later encodes of the same name skip EnvInfo.encode.
          encodeCache.put(result, input);
        }
      }
    } else {
      synchronized (decodeCache) {
        Iterator<Pair<String, String>> iterator = decodeCache.iterator();
        while (true) {
          if (iterator.hasNext()) {
            Pair<String, String> next = iterator.next();
            if (next.second.equals(input)) {
              result = next.first;
              // A matched pair is removed, so each saved pair serves one decode. A miss falls back
              // to EnvInfo.decode without caching the result.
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
    return new CheckerMsg(this.key, decode(this.type, true), decode(this.checkerName, true),
        decode(this.content, false), decode(this.extra, false));
  }
}
