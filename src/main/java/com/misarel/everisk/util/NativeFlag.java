/*
 * Exposes one boolean read from JniLib with a fixed integer.
 */
package com.misarel.everisk.util;

import com.fkp.andjni.JniLib;

public final class NativeFlag {

	public static boolean isEnabled() {
		return JniLib.cZ(222);
	}

}
