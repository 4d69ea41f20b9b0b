/*
 * Collects device and process information, mostly by passing a fixed integer per query to JniLib
 * and casting the result, and provides the Base64 encode/decode pair that CacheStore applies to
 * stored values. It also owns five concurrent maps keyed by String, which the getters return by
 * reference, so every caller reads and changes the same instances. runCheck ignores its type and
 * message arguments and only calls check() on the object cast to BaseChecker.
 */
package com.misarel.everisk.util;

import android.content.Context;
import android.util.Base64;

import com.misarel.everisk.checkers.BaseChecker;
import com.misarel.everisk.checkers.CheckerMsg;
import com.fkp.andjni.JniLib;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public final class EnvInfo {
	
	private static Object  cachedEnv = null;
	private static final Map<String, List<String>> userStrings = new ConcurrentHashMap<>();
	private static final Map<String, List<JSONObject>> userObjects = new ConcurrentHashMap<>();
	private static final Map<String, List<JSONObject>> userMessages = new ConcurrentHashMap<>();
	private static final Map<String, List<JSONObject>> gameCheatFeatures = new ConcurrentHashMap<>();
	/**
	 * ConcurrentHashMap rejects null keys and values, so code adding entries to any of these maps
	 * must not pass null.
	 */
	private static final Map<String, Set<Object>> checkerCallbacks = new ConcurrentHashMap<>();

	public static String getProcessName() {
		return (String) JniLib.cL(227);
	}

    public static String getStringForCode(int key) {
        return  (String) JniLib.cL(key, 228);
    }
    public static String getAppDataPath(Context context){
        return (String) JniLib.cL(context, 229);
    }
    /**
     * A checker that is not a BaseChecker fails with ClassCastException.
     */
    public static void runCheck(Object checker, Object type, String message){
		((BaseChecker) checker).check();
    }

	public static void reportEvent(String msg) {
		JniLib.cV(msg, 231);
	}

	public static boolean checkPayload(String dataStr,  byte[] data, final CheckerMsg msg) {
		return JniLib.cZ(dataStr, data, msg, 232);
	}

	public static boolean setFlagState(boolean isListening, int flag) {
		return JniLib.cZ(isListening, flag, 233);
	}

	public static String getHostName() {
		return (String) JniLib.cL(234);
	}

	public static String encode(String text) {
		// NO_WRAP keeps the output on one line, and null input yields null; for example "ab"
		// encodes to "YWI=".
		return text == null ? null : Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
	}
	
	public static  String decode(String encoded) {
		try {
			String text = new String(Base64.decode(encoded, Base64.NO_WRAP), StandardCharsets.UTF_8);
			// Re-encoding the decoded text and comparing it with the input rejects strings that
			// decode only loosely, such as bytes that are not valid UTF-8, returning null so
			// CacheStore keeps the raw value.
			return encoded.equals(encode(text)) ? text : null;
		} catch (Exception e) {
			return null;
		}
	}

	public static List<String> listEntries() {
		return (List<String>) JniLib.cL(237);
	}

	public static String getVersionName() {
		return (String) JniLib.cL(238);
	}

	public static boolean isBlockedName(String id) {
		return JniLib.cZ(id, 239);
	}
	public static String getBuildId() {
        return (String) JniLib.cL(240);
    }

	public static  String getKernelVersion() {
        return (String) JniLib.cL(241);
    }

	public static  String getCpuAbi() {
        return (String) JniLib.cL(242);
    }

	public static String getManufacturer() {
        return (String) JniLib.cL(243);
    }

	public static Object getUserStrings() {
		return userStrings;
	}

	public static Object getUserObjects() {
		return userObjects;
	}

	public static Object getUserMessages() {
		return userMessages;
	}

	public static Object getGameCheatFeatures() {
		return gameCheatFeatures;
	}

	/**
	 * The wildcard Map type lets callers read entries but not put into the map without a cast.
	 */
	public static Map<?, ?> getCheckerCallbacks() {
		return checkerCallbacks;
	}
	
	public static Class<?> getLoaderClass() {
		return (Class<?>) JniLib.cL(249);
	}
	
	public static String getSerialNumber() {
		return (String) JniLib.cL(250);
	}
	
	public static boolean isEmulator() {
		return JniLib.cZ(251);
	}
	
	public static String getTimezoneId() {
		return (String) JniLib.cL(253);
	}
	
	public static long getBootTime() {
		return JniLib.cJ(252);
	}
}
