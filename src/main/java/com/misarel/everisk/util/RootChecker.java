/*
 * Counts how many of the given filesystem paths exist.
 */
package com.misarel.everisk.util;

import java.io.File;

public final class RootChecker {

	public static int countRoots(String[] paths) {
		int rootCount = 0;
		try {
			// A null array or null element throws; the count reached so far is then returned.
			for (String path : paths) {
				if (isRooted(path)) {
					rootCount++;
				}
			}

			return rootCount;
		} catch (Throwable e) {
            new StringBuilder("FileNative.checkForRoot()->Error#").append(e.getMessage());
		}

		return rootCount;
	}


	public static boolean isRooted(final String path) {
		return new File(path).exists();
	}

}
