/*
 * Finds configured cheat apps whose shared library is mapped into the current process by reading
 * this process's memory map line by line. Each mapped library's file name is compared against
 * every configured app_feature. Each matched app is reported once with its library path, a package
 * name derived from that path or taken from config, and the pid found for that package.
 */
package com.misarel.everisk.checkers.gamecheat.scan;

import android.os.Process;

import com.misarel.everisk.util.DeviceInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SoScanner {
    private static SoScanner instance;

    private SoScanner() {}

    /**
     * <p>
     * find the configured apps whose library is mapped into this process
     * </p>
     * 
     * @param context
     *            check context
     * @param apps
     *            configured apps with app_name and app_feature
     * @return matched apps, or null when an argument is null
     */
    public static JSONArray collectSoApps(CheckContext context, JSONArray apps) {
        // Holds app names already reported, so an app whose library shows up in several mappings
        // yields only one result entry.
        HashSet<String> existApp = new HashSet<String>();
        JSONArray result = new JSONArray();
        if (context == null || apps == null) {
            return null;
        }
        BufferedReader reader = null;
        try {
            String line = "";
            // Each maps line describes one mapping; the sixth whitespace-separated field is the
            // backing file path, which anonymous mappings lack, hence the skip below when there
            // are five fields or fewer.
            reader = new BufferedReader(new FileReader(new File("/proc/" + Process.myPid() + "/maps")));
            while ((line = reader.readLine()) != null) {
                String[] fields = line.split("\\s+");
                if (fields.length <= 5) {
                    continue;
                }
                String soPath = fields[5].trim();
                // The check is on the plain text "so", so only paths ending in those letters go on
                // to matching.
                if (!soPath.endsWith("so")) {
                    continue;
                }
                JSONObject soApp = null;
                // Every configured app is tested against this one library, so one library can
                // match more than one app.
                for (int i = 0; i < apps.length(); i++) {
                    JSONObject app;
                    // A JSONException in one entry is printed and only that entry is skipped; the
                    // loop goes on with the next app.
                    try {
                        app = apps.getJSONObject(i);
                        String appName = app.optString("app_name", null);
                        if (appName == null) {
                            continue;
                        }
                        String appFeature = app.optString("app_feature", null);
                        if (appFeature == null) {
                            continue;
                        }
                        // The last path part is the file name, e.g.
                        // /data/app-lib/com.x.y-1/libfoo.so gives libfoo.so, which matches an
                        // app_feature such as lib/libfoo.so.
                        String[] soPaths = soPath.split(File.separator);
                        if (soPaths.length > 0) {
                            if (appFeature.endsWith(soPaths[soPaths.length - 1])) {
                                if (existApp.contains(appName)) {
                                    continue;
                                }
                                existApp.add(appName);
                                soApp = new JSONObject();
                                soApp.put("app_name", appName);
                                soApp.put("so_path", soPath);
                                // Stays empty for libraries outside the two prefixes below.
                                String saPkg = "";
                                // package name is the fourth path part, without a -1/-2 suffix
                                if (soPath.startsWith("/data/data/") || soPath.startsWith("/data/app-lib/")) {
                                    // For /data/app-lib/com.x.y-1/libfoo.so the split is ["",
                                    // "data", "app-lib", "com.x.y-1", "libfoo.so"], so pkgs[3] is
                                    // com.x.y-1 and the suffix strip gives com.x.y.
                                    String[] pkgs = soPath.split(File.separator);
                                    if (pkgs.length > 3) {
                                        saPkg = pkgs[3];
                                        if (pkgs[3].endsWith("-1")) {
                                            saPkg = pkgs[3].substring(0, pkgs[3].indexOf("-1"));
                                        }
                                        if (pkgs[3].endsWith("-2")) {
                                            saPkg = pkgs[3].substring(0, pkgs[3].indexOf("-2"));
                                        }
                                    }
                                }
                                // pid looked up by package name
                                soApp.put("pid", DeviceInfo.findPid(saPkg));
                                // A configured app_package overrides the derived name, which may
                                // be empty.
                                String app_package = app.optString("app_package", saPkg);
                                soApp.put("package", app_package);
                                result.put(soApp);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    public static SoScanner getInstance() {
        if (instance == null) {
            instance = new SoScanner();
        }
        return instance;
    }
}
