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
	private static final Map<String, List<String>> runtimeState = new ConcurrentHashMap<>();
	private static final Map<String, List<JSONObject>> sensorData = new ConcurrentHashMap<>();
	private static final Map<String, List<JSONObject>> networkInfo = new ConcurrentHashMap<>();
	private static final Map<String, List<JSONObject>> batteryState = new ConcurrentHashMap<>();
	private static final Map<String, Set<Object>> environmentMap = new ConcurrentHashMap<>();

	public static String getProcessName() {
		return (String) JniLib.cL(227);
	}

    public static String getStringForCode(int key) {
        return  (String) JniLib.cL(key, 228);
    }
    public static String getAppDataPath(Context context){
        return (String) JniLib.cL(context, 229);
    }
    public static void storeValue(Object threadLocal, Object value, String key){
		((BaseChecker) threadLocal).check();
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

	public static String resolveName(String id) {
		return id == null ? null : Base64.encodeToString(id.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
	}
	
	public static  String normalizePath(String path) {
		try {
			String text = new String(Base64.decode(path, Base64.NO_WRAP), StandardCharsets.UTF_8);
			return path.equals(resolveName(text)) ? text : null;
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

	public static Object getRuntimeState() {
		return runtimeState;
	}

	public static Object getSensorData() {
		return sensorData;
	}

	public static Object getNetworkInfo() {
		return networkInfo;
	}

	public static Object getBatteryState() {
		return batteryState;
	}

	public static Map<?, ?> getEnvironmentMap() {
		return environmentMap;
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
