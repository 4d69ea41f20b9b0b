/*
 * Scans /etc/hosts for lines that map either the server's host (taken from the everisk.server
 * system property) or any name in the config's "hosts" array. Each matching line is uploaded,
 * trimmed, in a "hosts" array. There is no check without a config, and any failure, such as a bad
 * URL or an unreadable file, ends the run without a report.
 */
package com.misarel.everisk.checkers.host;

import com.misarel.everisk.checkers.BaseChecker;
import com.misarel.everisk.checkers.config.CheckerConfig;

import java.io.BufferedReader;
import java.io.FileReader;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class HostChecker extends BaseChecker {
	protected String hostName;

	public HostChecker() {
		super("host", 30);
		this.hostName = "";
	}

	private JSONObject readConfig() {
		return CheckerConfig.getConfig(getName());
	}

	@Override
	public final void runCheck() {
		JSONObject config = readConfig();
		if (config == null) {
			return;
		}
		try (BufferedReader reader = new BufferedReader(new FileReader("/etc/hosts"))) {
			hostName = new URL(System.getProperty("everisk.server")).getHost();
			Set<String> names = new HashSet<>();
			names.add(hostName);
			JSONArray hosts = config.optJSONArray("hosts");
			for (int i = 0; hosts != null && i < hosts.length(); i++) {
				names.add(hosts.getString(i));
			}
			JSONArray redirects = new JSONArray();
			for (String line; (line = reader.readLine()) != null; ) {
				String[] fields = line.trim().split("\\s+");
				for (int i = 1; i < fields.length && !fields[0].startsWith("#"); i++) {
					if (names.contains(fields[i])) {
						redirects.put(line.trim());
						break;
					}
				}
			}
			if (redirects.length() > 0) {
				report("upload", getName(), new JSONObject().put("hosts", redirects).toString());
			}
		} catch (Exception e) {
			new StringBuilder("host check exception ").append(e);
		}
	}
}
