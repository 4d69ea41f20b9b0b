/*
 * Logging helper; dumpObject passes its argument to JniLib.cV.
 */
package com.misarel.everisk.util;

import android.util.Log;

import com.fkp.andjni.JniLib;

public final class LogChunkPrinter {

	private static int printChunked(String message) {
		int maxLogSize = 1000;
		int length = message.length();
		int result = 0;
		// Splits the message into 1000-character slices: 2500 characters gives 0–1000, 1000–2000
		// and 2000–2500. The result of the last println is returned, and an empty message returns
		// 0.
		for (int start = 0; start < length; start += maxLogSize) {
			int end = start + maxLogSize;
			end = end < length ? end : length;
			result = Log.println(Log.INFO, "Controller ", message.substring(start, end));
		}
		return result;
	}
	public static void dumpObject(final Object listener) {
		JniLib.cV(listener, 223);
	}

}
