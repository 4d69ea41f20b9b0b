/*
 * Scans for game cheating tools and uploads whatever it finds under "game_cheating". start first
 * builds a CheckContext from the checker config merged with features collected on the device, then
 * hands over to the parent start. check reads that context and runs three scans: plugin apps by
 * package and certificate, enabled accessibility services, and shared libraries. It uploads one
 * JSON object holding the results that are not empty.
 */
package com.misarel.everisk.checkers.gamecheat;

import com.misarel.everisk.Agent;
import com.misarel.everisk.checkers.config.CheckerConfig;
import com.misarel.everisk.checkers.BaseChecker;
import com.misarel.everisk.checkers.gamecheat.scan.AccessibilityChecker;
import com.misarel.everisk.checkers.gamecheat.scan.CheckContext;
import com.misarel.everisk.checkers.gamecheat.scan.ConfigLoader;
import com.misarel.everisk.checkers.gamecheat.scan.PluginScanner;
import com.misarel.everisk.checkers.gamecheat.scan.SoScanner;
import com.misarel.everisk.util.DeviceInfo;

import java.util.HashSet;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameCheatChecker extends BaseChecker {
	private static int reportCount = 0;
	private static boolean initialized = false;
	private static boolean enabled = true;

	CheckContext context;

	private JSONObject cache;

	private int seed = new Random().nextInt(10000000);

	/**
	 * Names of matched accessibility services; AccessibilityChecker adds each name only once, so
	 * entries stay unique for the life of this instance.
	 */
	public HashSet<String> detected = new HashSet<>();

	public GameCheatChecker() {
		super("game_cheating", 5);
	}

	/**
	 * Starts from a copy of the config, made by reparsing its string form so that the merge below
	 * does not change the stored config. The "app_md5" and "property_analyse" arrays from
	 * DeviceInfo are then appended to the config's arrays, or to new arrays when the config has
	 * none. A JSONException partway through stops the merge and returns what was built so far.
	 */
	private JSONObject collectReport() {
		JSONObject result = new JSONObject();
		JSONObject features;
		try {
			features = CheckerConfig.getConfig(getName());
			if (features != null) {
				result = new JSONObject(features.toString());
			}

			JSONObject extraFeatures = DeviceInfo.collectGameCheatFeatures();

			if (extraFeatures != null && extraFeatures.length() > 0) {
				// 合并app_md5
				JSONArray skeys = extraFeatures.optJSONArray("app_md5");
				if (skeys != null) {
					JSONArray dkeys = result.optJSONArray("app_md5");
					if (dkeys == null) {
						dkeys = new JSONArray();
					}
					for (int i = 0; i < skeys.length(); i++) {
						dkeys.put(skeys.getJSONObject(i));
					}
					result.put("app_md5", dkeys);
				}

				// 合并property
				JSONArray sprop = extraFeatures.optJSONArray("property_analyse");
				if (sprop != null) {
					JSONArray dprop = result.optJSONArray("property_analyse");
					if (dprop == null) {
						dprop = new JSONArray();
					}
					for (int i = 0; i < sprop.length(); i++) {
						dprop.put(sprop.getJSONObject(i));
					}
					result.put("property_analyse", dprop);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		new StringBuilder("........").append(result.toString());

		return result;
	}

	@Override
	public final void start() {
		// check reads context, so it must be set before the parent start runs.
		context = new CheckContext(this, collectReport());
		super.start();
	}

	@Override
	public final void check() {
		try {
			JSONObject result = new JSONObject();
			// putOpt leaves out a key whose value is null, and the scanners return null when they
			// find nothing, so only real findings reach the result.
			result.putOpt("app_md5", PluginScanner.getInstance().scan(context, ConfigLoader.load(context, "app_md5")));
			result.putOpt("accessibility", AccessibilityChecker.checkAccessibilityServices(Agent.getContext(), context,
					ConfigLoader.load(context, "accessibility")));
			JSONArray so = SoScanner.collectSoApps(context, ConfigLoader.load(context, "so"));
			if (so != null && so.length() > 0) {
				result.put("so", so);
			}
			// The upload is skipped when all three scans came back empty.
			if (result.length() > 0) {
				report("upload", getName(), result.toString());
			}
		} catch (JSONException e) {
			new StringBuilder("game cheating scan exception ").append(e);
		}
	}

	@Override
	public final void stop() {
		super.stop();
	}
}
