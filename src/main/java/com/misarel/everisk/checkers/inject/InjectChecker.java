/*
 * Flags native libraries and dex files that appear in this process's memory map after the checker
 * is built. The constructor records every executable .so mapping in /proc/<pid>/maps as a
 * baseline, then registers a callback on the "upload" channel. Each check() rereads the map and
 * collects executable .so paths missing from the baseline, plus .dex and .odex paths. When either
 * set yields anything, it reports a JSON object with "so" and "dex" arrays. Successful upload
 * messages for this checker add their "so" paths to the baseline, so those libraries are left out
 * of later reports.
 */
package com.misarel.everisk.checkers.inject;

import com.misarel.everisk.checkers.BaseChecker;
import com.misarel.everisk.checkers.CheckerMsg;
import com.misarel.everisk.checkers.inject.report.ResultReporter;
import com.misarel.everisk.transport.callback.CallbackRegistry;
import com.misarel.everisk.transport.callback.MessageCallback;
import com.misarel.everisk.util.DeviceInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * so 库注入 检测器
 */
public class InjectChecker extends BaseChecker {

    private String tag = "";

    /**
     * Baseline of executable .so paths, read by readResult and extended by the listener.
     */
    public HashSet<String> soPaths;
    public HashSet<String> soNames;

    private MessageCallback listener = new MessageCallback() {

        @Override
        public final void onFailure(CheckerMsg checkerMsg) {
        }

        @Override
        public final void onSuccess(CheckerMsg checkerMsg) {
            // Callbacks on this channel also carry messages for other checkers, and only this
            // checker's own messages are used.
            if (!getName().equals(checkerMsg.checkerName)) {
                return;
            }
            try {
                // The content is parsed as JSON holding a "so" array of paths. If a JSON error
                // occurs partway, paths added before it stay in the baseline and the rest are
                // skipped.
                JSONArray reported = new JSONObject(checkerMsg.content).getJSONArray("so");
                for (int i = 0; i < reported.length(); i++) {
                    soPaths.add(reported.getString(i));
                }
            } catch (JSONException e) {
                new StringBuilder("inject result exception ").append(e);
            }
        }
    };

    public InjectChecker() {
        super("inject", 30);

        // These are filled as locals and assigned at the end, so the fields are set even when
        // reading the map fails partway.
        HashSet<String> soPaths = new HashSet<>();
        HashSet<String> soNames = new HashSet<>();

        // 读出当前进程的map，获取的是运行开始时的map大小，之后的map将不被考虑
        BufferedReader mapsReader = null;
        try {
            mapsReader = new BufferedReader(new FileReader(new File(
                    "/proc/" + android.os.Process.myPid() + "/maps")));
            String line;
            while ((line = mapsReader.readLine()) != null) {
                // A maps line such as "7f00-7f10 r-xp 00000000 fd:01 1234 /system/lib64/libc.so"
                // splits into range, permissions, offset, device, inode and path. Anonymous
                // mappings have fewer than six fields and are skipped.
                final String[] fields = line.split("\\s+"); // 分割每行
                if (fields.length >= 6) {
                    if (!fields[5].endsWith(".so")) {
                        continue;
                    }
                    // 只记录有可执行权限的内存空间(权限中的第3位是x)
                    if (fields[1].charAt(2) != 'x') {
                        continue;
                    }
                    soPaths.add(fields[5]);
                    // For "/system/lib64/libc.so" the last piece is "libc.so".
                    String[] items = fields[5].split(File.separator);
                    String soName = items[items.length - 1];
                    soNames.add(soName);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mapsReader != null) {
                try {
                    mapsReader.close();
                } catch (IOException io) {
                    io.printStackTrace();
                }
            }
        }
        this.soPaths = soPaths;
        this.soNames = soNames;

        ResultReporter.init();
        // Registration comes after soPaths is assigned, because the listener writes into it.
        CallbackRegistry.addCallback(listener, "upload");
    }


    @Override
    public final void check() {
        JSONObject result = readResult();
        if (result != null) {
            // Nothing is sent when readResult finds no new library and no dex match.
            report("upload", getName(), result.toString());
        }
    }


    /**
     * The result object is built in native code.
     *
     * @return result
     */
    private JSONObject readResult() {
        // Insertion order keeps new libraries in map order in the report.
        Set<String> newSo = new LinkedHashSet<>();
        Set<String> dex = new HashSet<>();
        try (BufferedReader mapsReader = new BufferedReader(new FileReader(new File(
                "/proc/" + android.os.Process.myPid() + "/maps")))) {
            String line;
            while ((line = mapsReader.readLine()) != null) {
                final String[] fields = line.split("\\s+");
                if (fields.length < 6) {
                    continue;
                }
                // A known library, or a .so mapping without execute permission, falls through to
                // the dex test and is dropped.
                if (fields[5].endsWith(".so") && fields[1].charAt(2) == 'x' && !soPaths.contains(fields[5])) {
                    newSo.add(fields[5]);
                } else if (fields[5].endsWith(".dex") || fields[5].endsWith(".odex")) {
                    dex.add(fields[5]);
                }
            }
        } catch (IOException e) {
            // After a read failure, whatever was collected so far is still evaluated below.
            new StringBuilder("read maps exception ").append(e);
        }
        // DeviceInfo.collectDexMatches decides which dex paths count, and only the length of its
        // array affects whether a result is built.
        JSONArray dexMatches = DeviceInfo.collectDexMatches(dex);
        if (newSo.isEmpty() && dexMatches.length() == 0) {
            return null;
        }
        JSONObject result = new JSONObject();
        try {
            result.put("so", new JSONArray(newSo));
            result.put("dex", dexMatches);
        } catch (JSONException e) {
            new StringBuilder("inject result exception ").append(e);
        }
        return result;
    }

}
