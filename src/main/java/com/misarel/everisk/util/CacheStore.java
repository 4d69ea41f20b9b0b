package com.misarel.everisk.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.misarel.everisk.Agent;
import com.fkp.andjni.JniLib;

import org.json.JSONObject;

public class CacheStore {
	private static SharedPreferences pref;

	static {
		pref = null;
		Context appContext = Agent.getContext();
		String name = "everisk_cache";
		pref = appContext.getSharedPreferences(name, Context.MODE_PRIVATE);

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
				String rvalue = EnvInfo.normalizePath(value);
				return rvalue != null ? rvalue : value;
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

				String rvalue = EnvInfo.resolveName(value);
				if (rvalue != null) {
					value = rvalue;
				}
			}
			pref.edit().putString(key, value).apply();
			return true;
		} catch (Exception e) {
		}
		return false;
	}

	public static JSONObject getCachedJson(String key) {
		return (JSONObject) JniLib.cL(key, 254);
	}

	public static boolean putCachedLong(String key, long value) {
		return JniLib.cZ(key, value, 255);
	}

	public static boolean putCachedJson(String key, JSONObject value) {
		return JniLib.cZ(key, value, 256);
	}

	public static long getCachedLong(String key, long defaultValue) {
		return JniLib.cJ(key, defaultValue, 257);
	}

	public static void clearCached(String key) {
		JniLib.cV(key, 258);
	}
}
