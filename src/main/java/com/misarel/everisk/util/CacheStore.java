/*
 * Persists string, long and JSON values in a private SharedPreferences file, storing each value
 * Base64-encoded through EnvInfo.encode and decoding it on read. The typed getters and setters all
 * route through getCachedString and putCachedString, and a stored value that fails to read or
 * parse is removed with clearCached, so the next read returns null or the default.
 */
package com.misarel.everisk.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.misarel.everisk.Agent;
import org.json.JSONException;
import org.json.JSONObject;

public class CacheStore {
	private static SharedPreferences pref;

	static {
		// Runs when the class loads, so Agent.getContext() must already return a usable Context
		// before any CacheStore method is first called.
		pref = Agent.getContext().getSharedPreferences("everisk_cache", Context.MODE_PRIVATE);

	}

	public static String getCachedString(String key) {
		try {
			synchronized (CacheStore.class) {
				if (pref == null) {
					return null;
				}
				String value = pref.getString(key, "");
				if (value.length() == 0) {
					return null;
				}
				String decoded = EnvInfo.decode(value);
				// A stored value that fails EnvInfo.decode's round-trip check is returned as
				// stored rather than dropped.
				return decoded != null ? decoded : value;
			}

		} catch (Exception e) {
			clearCached(key);
		}
		return null;
	}

	public static boolean putCachedString(String key, String value) {
		try {
			synchronized (CacheStore.class) {
				if (pref == null) {
					return false;
				}

				String encoded = EnvInfo.encode(value);
				if (encoded != null) {
					value = encoded;
				}
			}
			// The write happens outside the lock, and apply() commits asynchronously, so true
			// means the edit was queued, not that it is on disk.
			pref.edit().putString(key, value).apply();
			return true;
		} catch (Exception e) {
		}
		return false;
	}

	public static JSONObject getCachedJson(String key) {
		String value = getCachedString(key);
		try {
			return value == null ? null : new JSONObject(value);
		} catch (JSONException e) {
			clearCached(key);
			return null;
		}
	}

	public static boolean putCachedLong(String key, long value) {
		return putCachedString(key, String.valueOf(value));
	}

	public static boolean putCachedJson(String key, JSONObject value) {
		return putCachedString(key, value.toString());
	}

	public static long getCachedLong(String key, long defaultValue) {
		String value = getCachedString(key);
		try {
			return value == null ? defaultValue : Long.parseLong(value);
		} catch (NumberFormatException e) {
			clearCached(key);
			return defaultValue;
		}
	}

	public static void clearCached(String key) {
		if (pref != null) {
			pref.edit().remove(key).apply();
		}
	}
}
