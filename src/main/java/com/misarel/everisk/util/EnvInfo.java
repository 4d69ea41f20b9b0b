package com.misarel.everisk.util;

import android.content.Context;

import com.misarel.everisk.checkers.CheckerMsg;
import com.fkp.andjni.JniLib;

import java.util.List;
import java.util.Map;

public final class EnvInfo {
	
	private static Object  cachedEnv = null;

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
		JniLib.cV(threadLocal, value, key, 230);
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
		return (String) JniLib.cL(id, 235);
	}
	
	public static  String normalizePath(String path) {
		return (String) JniLib.cL(path, 236);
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
		return JniLib.cL(244);
	}

	public static Object getSensorData() {
		return JniLib.cL(245);
	}

	public static Object getNetworkInfo() {
		return JniLib.cL(246);
	}

	public static Object getBatteryState() {
		return JniLib.cL(247);
	}

	public static Map<?, ?> getEnvironmentMap() {
		return (Map<?, ?>) JniLib.cL(248);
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
