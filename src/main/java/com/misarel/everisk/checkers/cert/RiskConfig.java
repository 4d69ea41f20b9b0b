/*
 * Collects risk signals named by the "sensitive_environment" rules into one JSONObject, then
 * reports only what is new since earlier calls. getConfig builds the snapshot, mergeConfig folds
 * it into the static cachedConfig and trims it to the additions, and diffArrays compares the
 * arrays. The cache only grows, so each finding is reported once.
 */
package com.misarel.everisk.checkers.cert;

import com.misarel.everisk.Agent;
import com.misarel.everisk.checkers.config.CheckerConfig;
import com.misarel.everisk.checkers.rule.RiskRule;
import com.misarel.everisk.util.DeviceInfo;
import com.misarel.everisk.util.PackageChecker;
import com.misarel.everisk.util.RootChecker;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public final class RiskConfig {
	private static RiskRule riskPolicy = null;
	private static JSONObject cachedConfig = null;

	/**
	 * The first call stores conf itself as the cache and returns it whole; later calls return only
	 * the new findings, or null when nothing is new or a JSON error occurs.
	 */
	private static synchronized JSONObject mergeConfig(JSONObject conf) {
		// 直接存储内存
		if (cachedConfig == null) {
			cachedConfig = conf;
		} else {
			try {
				boolean rootBefore = false;
				// root is reported only on the change to true. Example: cached false and new true
				// keeps root=true, and a later true is dropped because rootBefore is set.
				if (conf.has("root")) {
					if (cachedConfig.has("root")) {
						rootBefore = cachedConfig.getBoolean("root");
					}
					if (conf.has("root") && conf.getBoolean("root")) {
						cachedConfig.put("root", true);
					} else if (conf.has("root")) {
						conf.remove("root");
					}
					// 上次为root状态就不生成root
					if (rootBefore) {
						conf.remove("root");
					}
				}
				// When the cache already has the key, only entries missing from it are appended
				// and reported, and an array with nothing new is dropped. Otherwise the whole
				// array is cached and kept.
				if (conf.has("risk_process") && cachedConfig.has("risk_process")) {
					JSONArray diff = diffArrays(conf.getJSONArray("risk_process"), cachedConfig.getJSONArray("risk_process"));
					if (diff != null) {
						for (int i = 0; i < diff.length(); i++) {
							cachedConfig.getJSONArray("risk_process").put(diff.get(i));
						}
						conf.put("risk_process", diff);
					} else {
						// 完全一样时删除--没改变
						conf.remove("risk_process");
					}
				} else if (conf.has("risk_process")) {
					cachedConfig.put("risk_process", conf.get("risk_process"));
				}
				if (conf.has("risk_app") && cachedConfig.has("risk_app")) {
					JSONArray diff = diffArrays(conf.getJSONArray("risk_app"),
							cachedConfig.getJSONArray("risk_app"));
					if (diff != null) {
						for (int i = 0; i < diff.length(); i++) {
							cachedConfig.getJSONArray("risk_app").put(diff.get(i));
						}
						conf.put("risk_app", diff);
					} else {
						conf.remove("risk_app");
					}
				} else if (conf.has("risk_app")) {
					cachedConfig.put("risk_app", conf.get("risk_app"));
				}
				if (conf.has("risk_frame") && cachedConfig.has("risk_frame")) {
					JSONArray diff = diffArrays(conf.getJSONArray("risk_frame"),
							cachedConfig.getJSONArray("risk_frame"));
					if (diff != null) {
						for (int i = 0; i < diff.length(); i++) {
							cachedConfig.getJSONArray("risk_frame").put(diff.get(i));
						}
						conf.put("risk_frame", diff);
					} else {
						conf.remove("risk_frame");
					}
				} else if (conf.has("risk_frame")) {
					cachedConfig.put("risk_frame", conf.get("risk_frame"));
				}
				if (conf.has("sys_conf") && cachedConfig.has("sys_conf")) {
					JSONArray diff = diffArrays(conf.getJSONArray("sys_conf"), cachedConfig.getJSONArray("sys_conf"));
					if (diff != null) {
						for (int i = 0; i < diff.length(); i++) {
							cachedConfig.getJSONArray("sys_conf").put(diff.get(i));
						}
						conf.put("sys_conf", diff);
					} else {
						conf.remove("sys_conf");
					}
				} else if (conf.has("sys_conf")) {
					cachedConfig.put("sys_conf", conf.get("sys_conf"));
				}
				if (conf.length() <= 0) {
					conf = null;
				}
			} catch (Exception ex) {
				conf = null;
			}
		}
		return conf;
	}

	/**
	 * Keeps the elements whose string form has no equal in lastArray, in order, or returns null if
	 * there are none. Example: ["a","b"] against ["a"] gives ["b"].
	 */
	private static JSONArray diffArrays(JSONArray newJsonArray, JSONArray lastArray) {
		try {
			JSONArray result = new JSONArray();
			for (int i = 0; i < newJsonArray.length(); i++) {
				String currentSysConf = newJsonArray.getString(i);
				boolean exist = false;
				for (int j = 0; j < lastArray.length(); j++) {
					if (currentSysConf.equals(lastArray.getString(j))) {
						exist = true;
						break;
					}
				}
				if (!exist) {
					result.put(newJsonArray.get(i));
				}
			}
			if (result.length() != 0) {
				return result;
			}
		} catch (Exception ex) {
		}
		return null;
	}

	public static JSONObject getConfig() {
		JSONObject rules = CheckerConfig.getConfig("sensitive_environment");
		// Without the rule set the cache is left untouched.
		if (rules == null) {
			return null;
		}
		riskPolicy = new RiskRule(rules);
		JSONObject conf = new JSONObject();
		try {
			conf.put("root", RootChecker.countRoots(riskPolicy.rootPaths) > 0);
			JSONArray riskProcess = new JSONArray();
			// Each stored string includes the pid, so a restarted process counts as new in
			// mergeConfig.
			HashMap<String, ProcessLister.ProcessInfo> processes = ProcessLister.listProcesses(false);
			for (String name : riskPolicy.processes) {
				if (processes.containsKey(name)) {
					riskProcess.put(processes.get(name).toString());
				}
			}
			conf.put("risk_process", riskProcess);
			JSONArray riskApp = new JSONArray();
			PackageChecker packageChecker = new PackageChecker(Agent.getContext());
			for (String name : riskPolicy.apps) {
				if (packageChecker.isPackageInstalled(name)) {
					riskApp.put(name);
				}
			}
			conf.put("risk_app", riskApp);
			JSONArray riskFrame = new JSONArray();
			for (String name : riskPolicy.frames) {
				try {
					// A frame counts as present when this class's loader can load the named class.
					Class.forName(name);
					riskFrame.put(name);
				} catch (ClassNotFoundException e) {
				}
			}
			conf.put("risk_frame", riskFrame);
			JSONArray sysConf = new JSONArray();
			for (Iterator<String> keys = riskPolicy.sysConf.keys(); keys.hasNext(); ) {
				String key = keys.next();
				String value = riskPolicy.sysConf.getString(key);
				if (value.equals(DeviceInfo.getSystemProperty(key))) {
					sysConf.put(key + "=" + value);
				}
			}
			conf.put("sys_conf", sysConf);
		} catch (Exception e) {
			new StringBuilder("risk config exception ").append(e);
		}
		// If a step above throws, the partly filled snapshot is still merged.
		return mergeConfig(conf);
	}

}
