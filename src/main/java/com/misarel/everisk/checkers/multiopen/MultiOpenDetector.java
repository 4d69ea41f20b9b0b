/*
 * Detects whether this app is running as more than one copy on the device and reports each check
 * that fires as a JSON flag. On the first call, getReport derives a request token and an expected
 * reply from an MD5 of the package name. It then binds a loopback server on the first free port in
 * a fixed list, and that server answers every client with the reply. Next it counts installed
 * packages with the same name and scans `ps` output for processes of its user id that have a data
 * directory. Finally it probes the other ports to see whether another copy answers.
 */
package com.misarel.everisk.checkers.multiopen;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.misarel.everisk.util.DeviceInfo;
import com.misarel.everisk.util.HashUtil;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

public final class MultiOpenDetector {

	/**
	 * Created lazily by getInstance, which does no locking.
	 */
	private static MultiOpenDetector instance = null;

	private static boolean started = false;
	private static CountDownLatch ready = new CountDownLatch(1);

	private String packageName = null;
	private String secret = null;
	private String token = null;
	private String expectedReply = null;

	private int ports[] = { 47250, 57486, 17870, 25983, 10827, 54278,
			12463, 49364, 52857, 18529 };
	/**
	 * Stays -1 until a server binds; after that, isPeerRunning skips this port and
	 * startSocketServer does nothing.
	 */
	private int activePort = -1;

	private boolean hasDuplicateInstall(PackageManager pm) {
		List<PackageInfo> apps = pm
				.getInstalledPackages(0);
		int count = 0;
		for (PackageInfo app : apps)
			if (packageName.equals(app.packageName))
				count++;
		// One entry is the app itself, so only two or more count.
		return count > 1;
	}

	private static boolean hasMultipleProcesses() {
		String psOutput = DeviceInfo.execCommand("ps");
		String[] ps = psOutput == null ? null : psOutput.split("\n");
		if (ps == null)
			return false;
		String uid = DeviceInfo.getUserId().toString();
		if (uid == null)
			return false;
		List<String> processes = new LinkedList<String>();
		// A line counts when it contains the uid text and its last space-separated field names an
		// existing directory under /data/data, e.g. "com.x.y" gives /data/data/com.x.y.
		for (String item : ps) {
			if (item.contains(uid)) {
				String pkgStr = "/data/data/"
						+ item.substring(item.lastIndexOf(" ") + 1);
				File pkgDir = new File(pkgStr);
				if (pkgDir.exists())
					processes.add(pkgStr);
			}
		}
		new StringBuilder("multi open : uid ").append(uid).append(" has ")
				.append(processes.size()).append(" processes ")
				.append(processes);
		return processes.size() > 1;
	}

	private boolean isPeerRunning() {
		for (int port : ports)
			if (port != activePort)
				try {
					Socket s = new Socket("127.0.0.1", port);
					DataOutputStream ds = new DataOutputStream(s
							.getOutputStream());
					ds.writeUTF(token);
					DataInputStream di = new DataInputStream(s.getInputStream());
					String replyToken = di.readUTF();
					s.close();
					// Any failure on a port, such as nothing listening, is swallowed and the next
					// port is tried.
					if (replyToken.equals(expectedReply))
						return true;
				} catch (Exception e) {
					
				}
		return false;
	}

	private void startSocketServer() {
		if (activePort == -1) {
			for (int i = 0; i < ports.length; i++) {
				try {
					int port = ports[i];
					String replyToken = expectedReply;
					// Binds loopback only; a port already in use throws, and the loop tries the
					// next one.
					final ServerSocket s = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
					(new Thread(new Runnable() {
						@Override
						public void run() {
							while (!s.isClosed()) {
								try {
									Socket cs = s.accept();
									DataInputStream is = new DataInputStream(
											cs.getInputStream());
									// The request is read but not checked, so every client gets
									// the reply.
									is.readUTF();
									DataOutputStream os = new DataOutputStream(
											cs.getOutputStream());
									os.writeUTF(replyToken);
									cs.close();
								} catch (Exception e) {
									
								}
							}
						}
					})).start();
					// Set only after binding succeeds, then return so that one server runs.
					activePort = ports[i];
					return;
				} catch (Exception e) {
					new StringBuilder(
							"multi open : startSocketServer exception in port(")
							.append(ports[i]).append("): ").append(e);
				}
			}
		}
	}

	public static MultiOpenDetector getInstance() {
		if (instance == null) {
			instance = new MultiOpenDetector();
		}
		return instance;
	}

	public final JSONObject getReport(final Context ctx) {
		if (packageName == null) {
			// copies of one app derive the same tokens, so each answers the other
			packageName = ctx.getPackageName();
			// The first sixteen characters of the digest become the token and the rest the
			// expected reply.
			secret = HashUtil.md5Bytes(packageName.getBytes());
			token = secret.substring(0, 16);
			expectedReply = secret.substring(16);
		}
		startSocketServer();
		JSONObject result = new JSONObject();
		try {
			if (hasDuplicateInstall(ctx.getPackageManager())) {
				result.put("duplicate_install", true);
			}
			if (hasMultipleProcesses()) {
				result.put("multi_process", true);
			}
			if (isPeerRunning()) {
				result.put("peer_running", true);
			}
		} catch (JSONException e) {
			new StringBuilder("multi open exception ").append(e);
		}
		// Callers get null rather than an empty object when no check fired.
		return result.length() > 0 ? result : null;
	}

}
