package com.misarel.everisk.checkers.emulator;

import com.misarel.everisk.checkers.config.CheckerConfig;
import com.misarel.everisk.checkers.SimpleChecker;
import com.fkp.andjni.JniLib;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class EmulatorChecker extends SimpleChecker {

	public static boolean enabled = false;

	private int seed = new Random().nextInt(10000000);

	public EmulatorChecker() {
		super("emulator");
	}

	private static boolean isWhitelisted(String pn) {
		try {
			JSONObject conf = CheckerConfig.getConfig("emulator");
			if (conf != null) {
				JSONArray whitelist = conf.getJSONArray("whitelist");
				for (int j = 0; j < whitelist.length(); j++) {
					if (whitelist.getString(j).equalsIgnoreCase(pn)) {
						return true;
					}
				}
			}
		} catch (Exception e) {
		 
		}

		return false;
	}

	public static void triggerReport() {
		JniLib.cV(66);
	}

	private JSONObject getResult() {
		return (JSONObject) JniLib.cL(this, 67);
	}

	@Override
	public final void check() {
		JniLib.cV(this, 65);
	}
}
