/*
 * Static entry point made mostly of native method declarations whose bodies come from a native
 * library loaded elsewhere. Two methods are plain Java. init passes the context and app key
 * unchanged to Agent.init. report hands its two arguments to JniLib.cV along with the fixed
 * constant 213. Every other member is a native call with no Java-side checks on its arguments.
 */
package com.misarel.everisk.util;

import android.content.Context;

import com.misarel.everisk.Agent;
import com.fkp.andjni.JniLib;

public class FR {
	
	public static native int at();

	public static native String io();
	
	public static void init(Context context, String appKey) {
		Agent.init(context, appKey);
	}
	
	public static native boolean dc();

	public static native long ix(String valueA, String valueB);
	
	public static native long iy(String valueA, String valueB);
	
	public static native boolean iz(boolean orderFlag, int valueL, String valueA, String valueB, String valueC);

	public static native long in(String valueA, String valueB);

	public static native long ia(String valueA, String valueB);

	public static native boolean no(int valueA);

	public static native byte[] et(byte[] input, long flag, int valueN);

	public static native byte[] dt(byte[] input, long flag, int valueN);

	public static void report(Object threadLocal, byte[] payload) {
		// Goes through the shared JniLib.cV dispatcher rather than through a native method
		// declared in this class.
		JniLib.cV(threadLocal, payload, 213);
	}

	public static native int so(String valueA, int valueC, int valueO);

	public static native int sc(int offset);

	public static native boolean se(String entry);

	public static native int sr(int key, byte[] value, int num);

	public static native int ug();

	public static native String uj(String value);

	public static native int sw(int key, byte[] value, int num);
}
