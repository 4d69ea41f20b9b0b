/*
 * Scans the device for emulator traces and uploads what it finds under the checker name
 * "emulator". getResult gathers three kinds of evidence into one JSON array: Build fields whose
 * lowercase text matches a list of emulator words, the qemu system properties set to "1", and
 * known qemu device or library paths that exist. check skips the whole scan when the host package
 * appears in the config whitelist. It reports only when at least one sign was found.
 */
package com.misarel.everisk.checkers.emulator;

import android.os.Build;

import com.misarel.everisk.Agent;
import com.misarel.everisk.checkers.config.CheckerConfig;
import com.misarel.everisk.checkers.SimpleChecker;
import com.misarel.everisk.util.DeviceInfo;

import java.io.File;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class EmulatorChecker extends SimpleChecker {

	public static boolean enabled = false;

	private int seed = new Random().nextInt(10000000);

	public EmulatorChecker() {
		super("emulator");
	}

	/**
	 * Matches the host package against the "whitelist" array of the "emulator" config, ignoring
	 * case; a missing config, a missing key or any parse error counts as not whitelisted.
	 */
	private static boolean isWhitelisted(String packageName) {
		try {
			JSONObject conf = CheckerConfig.getConfig("emulator");
			if (conf != null) {
				JSONArray whitelist = conf.getJSONArray("whitelist");
				for (int j = 0; j < whitelist.length(); j++) {
					if (whitelist.getString(j).equalsIgnoreCase(packageName)) {
						return true;
					}
				}
			}
		} catch (Exception e) {
		 
		}

		return false;
	}

	public static void triggerReport() {
		// Runs one scan and report on a fresh instance, outside any scheduling done by the parent
		// class.
		new EmulatorChecker().check();
	}

	private JSONObject getResult() {
		JSONArray signs = new JSONArray();
		String[] buildFields = {Build.FINGERPRINT, Build.MODEL, Build.MANUFACTURER, Build.BRAND, Build.DEVICE, Build.PRODUCT, Build.HARDWARE};
		for (String field : buildFields) {
			// Each matching value is stored as-is, so the report shows the evidence itself; for
			// example, a MODEL of "Android SDK built for x86" lowercases to text containing "sdk"
			// and is added.
			if (field != null && field.toLowerCase(Locale.ROOT).matches(".*(generic|emulator|sdk|goldfish|ranchu|vbox|genymotion).*")) {
				signs.put(field);
			}
		}
		String[] qemuProperties = {"ro.kernel.qemu", "ro.boot.qemu"};
		for (String property : qemuProperties) {
			if ("1".equals(DeviceInfo.getSystemProperty(property))) {
				signs.put(property);
			}
		}
		String[] qemuFiles = {"/dev/qemu_pipe", "/dev/socket/qemud", "/dev/goldfish_pipe", "/sys/qemu_trace", "/system/lib/libc_malloc_debug_qemu.so"};
		for (String path : qemuFiles) {
			if (new File(path).exists()) {
				signs.put(path);
			}
		}
		// Returning null rather than an empty object lets check skip the upload when nothing
		// matched.
		if (signs.length() == 0) {
			return null;
		}
		JSONObject result = new JSONObject();
		try {
			result.put("emulator", signs);
		} catch (Exception e) {
		}
		return result;
	}

	@Override
	public final void check() {
		if (isWhitelisted(Agent.getContext().getPackageName())) {
			return;
		}
		JSONObject result = getResult();
		if (result != null) {
			report("upload", getName(), result.toString());
		}
	}
}
