/*
 * Runs the platform ps command and turns each output line into a ProcessInfo keyed by a
 * package-like name from its last column. listProcesses picks the command by SDK level, filters
 * the parsed lines, and builds a fresh map on every call.
 */
package com.misarel.everisk.checkers.cert;

import android.os.Build;

import com.misarel.everisk.util.DeviceInfo;

import java.util.HashMap;

public final class ProcessLister {

    public static final class ProcessInfo {
        public String packageName;
        public int pid ;
        public int ppid;
        public int uid;
        public String user;
        public String cmdLine;

        /**
         * Fields keep their defaults (null or 0) when the line has fewer than four columns or its
         * last column has no dot, so callers test packageName for null. Example: "u0_a12 1234 300
         * com.foo.bar:remote" gives pid 1234, ppid 300, cmdLine "com.foo.bar:remote" and
         * packageName "com.foo.bar".
         */
        public ProcessInfo(String psInfo) {

            String[] split = psInfo.split("\\s+");
			/*USER  PID   PPID NAME
			ril   758   37   rild*/
            if (split.length < 4)
                return;

            String name = split[split.length - 1];

            if (name.contains(":"))
                name = name.split(":")[0];
            name = name.replace("/", "@#@");
            if (!name.contains(".")) {
                return;
            }

            user = split[0];
            uid = android.os.Process.getUidForName(user);
            // A non-numeric pid or ppid throws here; listProcesses catches it and drops that line.
            pid = Integer.parseInt(split[1]);
            ppid = Integer.parseInt(split[2]);
            cmdLine = split[split.length - 1];
            String[] array = name.split("@#@");
            for (String s : array) {
                if (s.contains(".")) {
                    packageName = s;
                    break;
                }
            }

        }

        @Override
        public final String toString() {
            return new StringBuilder("{packageName=").append(packageName).append(", pid=").append(pid)
                    .append(", ppid=").append(ppid).append(", uid=").append(uid).append(", user=").append(user)
                    .append(", cmdLine=").append(cmdLine).append('}').toString();
        }
    }

    public static HashMap<String, ProcessInfo> listProcesses(Boolean onlyRoot) {
        HashMap<String, ProcessInfo> res = new HashMap<>();

		String ps;
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            ps = DeviceInfo.execCommand("ps");
        else
            ps = DeviceInfo.execCommand("ps -ef");

		if(ps != null) {
			for(String line : ps.split("\n")) {
				// Each line gets its own try, so one bad line is skipped without ending the scan;
				// a later line with the same package replaces the earlier entry.
				try {
				    ProcessInfo processInfo;
				    if (onlyRoot) {
                        if (line.split("\\s+")[0].equals("root")) {
                            processInfo = new ProcessInfo(line);
                            if (processInfo.packageName != null) {
                                res.put(processInfo.packageName, processInfo);
                            }
                        }
                    } else {
                        processInfo = new ProcessInfo(line);
                        // Lines with no package name are all stored under the null key, so only
                        // the last of them survives.
                        if (processInfo.packageName == null || (!processInfo.packageName.startsWith("com.android.") && !processInfo.packageName.startsWith("com.mi.") && !processInfo.packageName.startsWith("com.huawei.") && !processInfo.packageName.startsWith("com.sec.android.")))
                            res.put(processInfo.packageName, processInfo);
                    }
				} catch(Exception e) {
				}
			}
		}
		
		return res;
	}
}
