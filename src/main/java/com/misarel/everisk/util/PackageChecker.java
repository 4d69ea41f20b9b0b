/*
 * Checks whether a package is installed by asking the PackageManager captured at construction for
 * its info, treating NameNotFoundException as not installed.
 */
package com.misarel.everisk.util;

import android.content.Context;
import android.content.pm.PackageManager;

import com.fkp.andjni.JniLib;

public final class PackageChecker {
	
	private PackageManager packageManager = null;

	public PackageChecker(Context context) {
		this.packageManager = context.getPackageManager();
	}

	public static long queryPackageLong(Context context, String accessPolicy) {
		return JniLib.cJ(context, accessPolicy, 220);
	}

	private boolean matchesPackage(final String packageName) {
		return JniLib.cZ(this, packageName, 221);
	}

	
	
	public final boolean isPackageInstalled(final String packageName) {
		try {
			// Flags 0 requests only the basic package info.
			return packageManager.getPackageInfo(packageName, 0) != null;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

}
