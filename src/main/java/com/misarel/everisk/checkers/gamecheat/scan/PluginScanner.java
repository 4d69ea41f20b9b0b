/*
 * Finds running cheat plugin apps listed in the policy, matching each by package name and signing
 * certificate MD5. scan first gathers a text of running processes: ps output on API levels below
 * M, or, from M on, the names of packages used in the last minute according to UsageStatsManager.
 * A plugin whose package appears in that text, or in the marker from findGameProcess, is checked
 * against the installed app's certificate and reported with its label, policy id and pid. When the
 * package lookup fails, the same entry is retried in a fallback mode that builds the report from
 * the policy entry alone. getInstance keeps one shared instance, so legacySdk is decided on first
 * use only.
 */
package com.misarel.everisk.checkers.gamecheat.scan;

import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.misarel.everisk.Agent;
import com.misarel.everisk.checkers.cert.CertHelper;
import com.misarel.everisk.util.DeviceInfo;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PluginScanner {

	private static PluginScanner instance = null;

	/**
	 * True below API level M; it chooses ps output rather than usage stats as the process source
	 * in scan.
	 */
	private boolean legacySdk;

	// Hide the constructor to prevent out side from creating the instance
	private PluginScanner() {
		int api = Integer.parseInt(Build.VERSION.SDK);
		if (api < Build.VERSION_CODES.M)
			legacySdk = true;
		else
			legacySdk = false;
	}

	/**
	 * Package names are appended with no separator, so scan can only test them with a substring
	 * match. Querying usage stats may need a permission granted by the user; without any data the
	 * buffer stays empty.
	 */
	private static StringBuffer getRecentForegroundPackages(Context ctx) {
		StringBuffer packages = new StringBuffer();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

			UsageStatsManager usm = (UsageStatsManager) ctx
					.getSystemService(Context.USAGE_STATS_SERVICE);

			if (null != usm) {
				long time = System.currentTimeMillis();
				// 一分钟内执行的app
				List<UsageStats> appList = usm.queryUsageStats(
						UsageStatsManager.INTERVAL_BEST, time - 1000 * 60,
						time);
				if (appList == null || appList.isEmpty()) {
					return packages;
				}
				for (int i = 0; i < appList.size(); i++) {
					String packageName = appList.get(i).getPackageName();
					long lastTime = appList.get(i).getLastTimeStamp();
					// Keeps only packages whose last use fell within the past 60000 ms, the same
					// one-minute window the query used.
					if ((time - lastTime) < 1000 * 60) {
						packages.append(packageName);
					}
				}
			}
		} 

		return packages;
	}

	/**
	 * Returns a builder holding the decoded target package when some policy entry names that
	 * package and it has a pid; otherwise null. A bad entry ends the search early and leaves the
	 * result null.
	 */
	private static StringBuilder findGameProcess(JSONArray pluginList) {
		StringBuilder top = null;

		try {
			for (int i = 0; i < pluginList.length(); i++) {
				JSONObject plugin = pluginList.getJSONObject(i);
				String app_pkg = plugin.getString("app_package");
				String target_app = DeviceInfo.decode("Y29tLmN5amguZ3VuZGFt");
				if (target_app.equals(app_pkg) && isGameRunning()) {
					top = new StringBuilder();
					top.append(target_app);
					break;
				}
			}
		} catch (Exception e) {
			
		}

		return top;
	}

	public final JSONArray scan(CheckContext context, JSONArray pluginList) {
		if (context == null || pluginList == null) {
			return null;
		}

		Set<String> pkg_list = new HashSet<String>();

		// Prepare the return value
		JSONArray detected = new JSONArray();

		StringBuilder top = findGameProcess(pluginList);

		new StringBuilder("Product Model: ").append(Build.MODEL).append(", ")
				.append(Build.VERSION.SDK).append(", ")
				.append(Build.VERSION.RELEASE);

		StringBuffer procs = null;
		if (legacySdk == true) {
			procs = new StringBuffer();
			procs.append(DeviceInfo.execCommand("ps"));
			procs.append(DeviceInfo.execCommand("ps -ef"));
		} else {
			procs = getRecentForegroundPackages(Agent.getContext());
		}

		// With no process text and no game marker, no plugin can match, so the scan ends here.
		if (procs.length() == 0 && (top == null || top.length() == 0))
			return null;

		boolean all_processes = false;

		PackageManager pm = null;
		ApplicationInfo info = null;

		// Scan each plugin
		int i = 0;
		while (i < pluginList.length()) {
			try {
				JSONObject plg = pluginList.getJSONObject(i);

				String app_pkg = plg.getString("app_package");
				String cert = plg.getString("cert_md5");

				// After a failed package lookup, report the plugin from the
				// policy entry alone
				if (all_processes == true) {
					// Check duplicated package name
					if (pkg_list.contains(app_pkg) == true) {
						// A package already reported is skipped, and the flag is cleared so the
						// next entry uses the normal path again.
						all_processes = false;
						i++;
						continue;
					} else {
						pkg_list.add(app_pkg);
					}

					JSONObject current_plugin = new JSONObject();

					String pid = DeviceInfo.findPid(app_pkg);
					String policy = plg.optString("id", null);

					// A fallback entry without "id" or "app_name" ends the whole scan with null,
					// dropping any plugins found earlier.
					if (policy == null)
						return null;

					String app_name = plg.optString("app_name", null);
					if (app_name == null)
						return null;

					current_plugin.put("app_name", app_name);
					current_plugin.put("app_package", app_pkg);
					current_plugin.put("cert_md5", cert);
					current_plugin.put("policy", policy);
					if (pid == null)
						pid = "";
					current_plugin.put("pid", pid);

					detected.put(current_plugin);
					all_processes = false;

				} else {
					// This is a substring test against the joined process text; a package name
					// found inside a longer name also counts as a match.
					if (procs.toString().contains(app_pkg)
							|| (top != null && top.toString().contains(app_pkg))) {
						pm = Agent.getContext().getPackageManager();

						if (pm == null) {
							i++;
							continue;
						}

						// If the package is not installed, this throws NameNotFoundException,
						// which sends the same entry into the fallback branch.
						info = pm.getApplicationInfo(app_pkg, 0);

						if (info != null) {

							// The installed app's certificate MD5 must match the policy value,
							// ignoring case; a package with the right name but another signature
							// is not reported.
							if (CertHelper.getCertMd5(app_pkg)
									.equalsIgnoreCase(cert) == true) {

								// Check duplicated package name
								if (pkg_list.contains(app_pkg) == true) {
									i++;
									continue;
								} else {
									pkg_list.add(app_pkg);
								}

								JSONObject current_plugin = new JSONObject();

								String pid = DeviceInfo
										.findPid(app_pkg);
								String app_name = info
										.loadLabel(pm).toString();

								current_plugin.put("app_name", app_name);
								current_plugin.put("app_package", app_pkg);
								current_plugin.put("cert_md5", cert);
								current_plugin.put("policy",
										plg.optInt("id", 0));
								if (pid == null)
									pid = "";
								current_plugin.put("pid", pid);

								detected.put(current_plugin);

							}
						}
					} else {
						new StringBuilder().append(app_pkg).append(
								" game plugin not runing");
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				// Retry the same entry in fallback mode
				all_processes = true;
				// Cancels the i++ below, so the next pass handles this same entry with
				// all_processes set.
				i--;
			}

			i++;
		}

		// Empties the process text once the scan is done.
		procs.setLength(0);

		if (detected.length() == 0)
			return null;
		return detected;
	}

	public static PluginScanner getInstance() {
		if (instance == null) {
			instance = new PluginScanner();
		}
		return instance;
	}

	private static boolean isGameRunning() {
		String pid = DeviceInfo.findPid(DeviceInfo.decode("Y29tLmN5amguZ3VuZGFt"));
		return pid != null && pid.length() > 0;
	}
}
