/*
 * Looks up a JSON value by passing the object, key and default to JniLib.cL.
 */
package com.misarel.everisk.util;

import com.fkp.andjni.JniLib;

import org.json.JSONObject;

public final class JsonUtil {
	
	public static <T> Object getJsonValue(JSONObject json, String key, T defaultValue) {
		return JniLib.cL(json, key, defaultValue, 226);
	}
}
