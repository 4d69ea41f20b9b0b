package com.misarel.everisk.checkers.gamecheat.scan;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Context;
import android.view.accessibility.AccessibilityManager;


import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AccessibilityChecker {

	private static AccessibilityChecker instance = null;

	// Hide the constructor to prevent out side from creating the instance
	private AccessibilityChecker() {

	}

	/**
	 * Returns one {"type", "name"} object per enabled service whose id is in the policy, or null
	 * when none match. Each matched name is also added to the checker's detected set.
	 */
	public static JSONArray checkAccessibilityServices(Context context,
			CheckContext check_context, JSONArray accessibilityServices) {
		// The return array
		JSONArray targets = new JSONArray();

		// Format the accessibility services list
		List<String> service_ids = new ArrayList<String>();
		List<String> service_names = new ArrayList<String>();

		// Entries that are not objects or lack "service_id" or "name" are skipped. The two lists
		// grow together, so index i pairs an id with its name.
		for (int i = 0; i < accessibilityServices.length(); i++) {
			try {
				JSONObject entry = accessibilityServices.getJSONObject(i);

				if (entry.has("service_id") && entry.has("name")) {
					service_ids.add(entry.getString("service_id"));
					service_names.add(entry.getString("name"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// Found all enabled accessibility services
		AccessibilityManager am = (AccessibilityManager) context
				.getSystemService(Context.ACCESSIBILITY_SERVICE);
		List<AccessibilityServiceInfo> enabledServices = am
				.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_ALL_MASK);

		// Match the service id list and add matched service to the return
		for (AccessibilityServiceInfo service : enabledServices) {
			String service_id = service.getId();

			for (int i = 0; i < service_ids.size(); i++) {
				// Ids are compared exactly and case-sensitively.
				if (service_id.equals(service_ids.get(i))) {
					JSONObject info = new JSONObject();

					try {
						info.put("type", "accessibility_service");
						String detected_service = service_names.get(i);
						info.put("name", detected_service);

						// Add to the detected list for reporting
						if (!check_context.gameCheatChecker.detected
								.contains(detected_service)) {
							check_context.gameCheatChecker.detected
									.add(detected_service);
						}

						targets.put(info);

						// Each service id is unique, it should remove the
						// matched item
						service_ids.remove(i);
						// Both lists must drop the same index, or later ids would pair with the
						// wrong names.
						service_names.remove(i);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}

		// Returns null rather than an empty array, so the caller's putOpt omits the key.
		if (targets.length() == 0) {
			return null;
		}

		return targets;
	}

	public static AccessibilityChecker getInstance() {
		if (instance == null) {
			instance = new AccessibilityChecker();
		}
		return instance;
	}

}
