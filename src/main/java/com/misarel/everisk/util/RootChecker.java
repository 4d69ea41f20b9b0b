package com.misarel.everisk.util;

import java.io.File;

public final class RootChecker {

	public static int countRoots(String[] paths) {
		int rootCount = 0;
		try {
			for (String path : paths) {
				final boolean exist = isRooted(path);
				if (exist) {
					rootCount++;
				}
			}

			return rootCount;
		} catch (Throwable e) {
            new StringBuilder("FileNative.checkForRoot()->Error#").append(e.getMessage());
		}

		return rootCount;
	}


	public static boolean isRooted(final String mark) {
		return new File(mark).exists();
	}

}
