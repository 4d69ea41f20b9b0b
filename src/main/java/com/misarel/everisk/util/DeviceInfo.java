package com.misarel.everisk.util;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.DisplayMetrics;

import com.misarel.everisk.Agent;
import com.misarel.everisk.checkers.config.ConfigReader;
import com.misarel.everisk.util.reflect.Reflector;
import com.fkp.andjni.JniLib;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class collects device info.
 */
public final class DeviceInfo {
    public static int sdkInt = Build.VERSION.SDK_INT;//固件版本和安装的sdk版本
    private static JSONObject cachedJson = null;
    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    public static long lastUpdateTime = 0;

    // 属性缓存
    public static Map<String, String> propCache = new HashMap<String, String>();

    private static Integer cachedUserId = null;
    public static int maxRetries = 5;

    public static long getNativeLong() {
        return JniLib.cJ(276);
    }

    public static JSONObject devInfo = null;

    public static int randomSeed = new Random().nextInt(1000000);

    public static synchronized JSONObject collectDeviceInfo() {
        try {
            devInfo = new JSONObject();
            Context context = Agent.getContext();
            if (context == null) {
                return null;
            }

            DeviceInfo.loadSystemProps();

            JSONArray imeiArray = new JSONArray();
            JSONArray imsiArray = new JSONArray();
            if (DeviceInfo.sdkInt >= Build.VERSION_CODES.LOLLIPOP) {
                imeiArray = getImeiOrImsi("imei");
                imsiArray = getImeiOrImsi("imsi");

            } else {
                imeiArray.put(getImei());
                imsiArray.put(getImsi());
            }
            if (imeiArray.length() == 0) {
                imeiArray.put(getImei());
            }
            devInfo.put("imei", imeiArray);
            devInfo.put("manufacturer", Build.MANUFACTURER);
            devInfo.put("manufacturer_prop", DeviceInfo.getSystemProperty("ro.product.manufacturer"));
            devInfo.put("model", Build.MODEL);
            devInfo.put("model_prop", DeviceInfo.getSystemProperty("ro.product.model"));

            devInfo.put("brand", Build.BRAND);

            try {
                ContentResolver cr = context.getContentResolver();
                String android_id = Settings.Secure.getString(cr, Settings.Secure.ANDROID_ID);
                if (android_id == null) {
                    android_id = "null";
                }
                devInfo.put("android_id", android_id);
            } catch (Exception e) {
                devInfo.put("android_id", "exception");
            }

            if (imsiArray.length() == 0) {
                imsiArray.put(getImsi());
            }

            devInfo.put("imsi", imsiArray);
            devInfo.put("sim_serial_number", getSimSerialNumbers());
            devInfo.put("phone_number", getPhoneNumbers());
            devInfo.put("sdk_version", Build.VERSION.SDK_INT);
            devInfo.put("os_version", Build.VERSION.RELEASE);
            devInfo.put("os_name", Build.DISPLAY);

            try {
                DisplayMetrics dm = context.getResources().getDisplayMetrics();
                devInfo.put("resolution_w", dm.widthPixels);
                devInfo.put("resolution_h", dm.heightPixels);
            } catch (Exception e) {
                new StringBuilder("get resolution_w or resolution_h Exception ").append(e.toString());
                devInfo.put("resolution_w", 0);
                devInfo.put("resolution_h", 0);
            }
            String ret = getWifiMacAddress();
            devInfo.put("mac", ret);
            devInfo.put("run_mode", getRunMode());

            ret = getBluetoothMac();
            devInfo.put("bht_mac", ret);
            devInfo.put("serial", Build.SERIAL);
            devInfo.put("serial_prop", DeviceInfo.getSystemProperty("ril.serialnumber"));
            devInfo.put("board", Build.BOARD);
            devInfo.put("board_prop", DeviceInfo.getSystemProperty("ro.product.board"));
            devInfo.put("bootloader", Build.BOOTLOADER);
            devInfo.put("bootloader_prop", DeviceInfo.getSystemProperty("ro.boot.bootloader"));
            devInfo.put("device", Build.DEVICE);
            devInfo.put("device_prop", DeviceInfo.getSystemProperty("ro.product.device"));
            devInfo.put("display", Build.DISPLAY);
            devInfo.put("display_prop", DeviceInfo.getSystemProperty("ro.build.display.id"));
            devInfo.put("hardware", Build.HARDWARE);
            devInfo.put("host", Build.HOST);
            devInfo.put("host_prop", DeviceInfo.getSystemProperty("ro.build.host"));
            devInfo.put("build_id", Build.ID);
            devInfo.put("build_id_prop", DeviceInfo.getSystemProperty("ro.build.id"));
            devInfo.put("dev_changelist", DeviceInfo.getSystemProperty("ro.build.changelist"));
            devInfo.put("dev_date_utc", DeviceInfo.getSystemProperty("ro.build.date.utc"));
            devInfo.put("dev_date", DeviceInfo.getSystemProperty("ro.build.date"));
            devInfo.put("hidden_ver", DeviceInfo.getSystemProperty("ro.build.hidden_ver"));
            devInfo.put("fingerprint", Build.FINGERPRINT);
            devInfo.put("fingerprint_prop", DeviceInfo.getSystemProperty("ro.build.fingerprint"));
            devInfo.put("cpu_abi", Build.CPU_ABI);
            devInfo.put("cpu_abi_prop", DeviceInfo.getSystemProperty("ro.product.cpu.abi"));
            devInfo.put("cpu_abi2", Build.CPU_ABI2);
            devInfo.put("cpu_abi2_prop", DeviceInfo.getSystemProperty("ro.product.cpu.abi2"));
            devInfo.put("origin_cert_md5", getApkCertMd5());
            return devInfo;
        } catch (Exception e) {
            new StringBuilder("DevInfo.getDevInfo Exception").append(e.toString());
        }
        return devInfo;
    }

    /**
     * 从本应用的apk中读取签名并计算其MD5值。
     * 从apk中读取证书的方法：
     * 1.解压apk取出META-INF目录下的.RSA文件。
     * 2.使用sun.security.pkcs.PKCS7类解析ASN.1格式的签名文件——RSA文件，eg：PKCS7 p7 = new PKCS7();
     * 3.获取证书：p7.getCertificates()。
     * 4.计算证书MD5：对证书进行编码MD5.update(cert.getEncoded())。MD5.digest()。
     **/
    private static String getApkCertMd5() {
        InputStream certInStream = null;
        InputStream inStream = null;
        ZipFile zipFile = null;
        ZipInputStream zipInStream = null;
        try {
            String certMd5 = "";
            Pattern cerFilePattern = Pattern.compile("^META-INF/\\w+.RSA$");
            Pattern sigFilePattern = Pattern.compile("^META-INF/\\w+.SF$");
            String apkPath = Agent.getContext().getPackageCodePath();
            zipFile = new ZipFile(apkPath);
            zipInStream = new ZipInputStream(new BufferedInputStream(new FileInputStream(apkPath)));
            ZipEntry zipEntry;
            boolean gotCert = false;
            boolean gotSig = false;
            while ((zipEntry = zipInStream.getNextEntry()) != null) {
                String entryName = zipEntry.getName();
                if (cerFilePattern.matcher(entryName).matches() && !gotCert) {
                    certInStream = zipFile.getInputStream(zipEntry);
                    gotCert = true;
                } else if (sigFilePattern.matcher(entryName).matches() && !gotSig) {
                    inStream = zipFile.getInputStream(zipEntry);
                    gotSig = true;
                }
            }

            if (null != certInStream) {
                Certificate[] certificates = null;
                try {
                    certificates = (Certificate[]) Reflector.forName("sun.security.pkcs.PKCS7")
                            .create(new Object[]{certInStream}).invoke("getCertificates").get();
                } catch (Exception ex) {
                    // PKCS7 不可用时，改用 apache harmony 的 JarUtils 获取证书。
                    certificates = (Certificate[]) Reflector.forName("org.apache.harmony.security.utils.JarUtils")
                            .call("verifySignature", new Object[]{inStream, certInStream}).get();
                }
                MessageDigest messageDigest = MessageDigest.getInstance("MD5");
                messageDigest.update(certificates[0].getEncoded());
                byte[] output = messageDigest.digest();
                certMd5 = toHex(output).toLowerCase();
            }
            return certMd5;
        } catch (Exception e) {
            new StringBuilder("getCertMd5FromApk exception : ").append(e);
        } finally {
            if (null != certInStream) {
                try {
                    certInStream.close();
                } catch (final IOException e) {
                    e.printStackTrace();
                }
            }
            if (null != inStream) {
                try {
                    inStream.close();
                } catch (final IOException e) {
                    e.printStackTrace();
                }
            }
            if (null != zipFile) {
                try {
                    zipFile.close();
                } catch (final IOException e) {
                    e.printStackTrace();
                }
            }
            if (null != zipInStream) {
                try {
                    zipInStream.close();
                } catch (final IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return "";
    }

    public static String findProcessField(int index, String name) {
        String ret = "";
        String result;
        try {

            result = execCommand("ps");
            if (result == null) {
                result = execCommand("ps -ef");
            }
            if (result == null) {
                return "";
            }
            String[] group = result.split("\n");
            for (String line : group) {
                if (line.contains(name)) {
                    String[] strGroup = line.split("\\s+");
                    ret = strGroup[index];
                }
            }
        } catch (Exception e) {
        }
        return ret;
    }

    private static synchronized JSONArray getImeiOrImsi(String type) {
        String methodName = "";
        JSONArray array = new JSONArray();
        String msg1 = null;
        String msg2 = null;

        Context context = Agent.getContext();
        if (context == null) {
            return array;
        }

        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                if (DeviceInfo.checkPermission(Manifest.permission.READ_PHONE_STATE) == -1) {
                    array.put("No Permission");
                    return array;
                }

                if (type.equals("imei")) {
                    methodName = "getImei";
                }
                if (type.equals("imsi")) {
                    methodName = "getSubscriberId";
                }
                if (DeviceInfo.sdkInt >= Build.VERSION_CODES.LOLLIPOP) {
                    Class clazz = telephonyManager.getClass();
                    if (clazz != null) {
                        Method method = clazz.getDeclaredMethod(methodName, int.class);
                        msg1 = (String) (method.invoke(telephonyManager, 0));
                        msg2 = (String) (method.invoke(telephonyManager, 1));
                        new StringBuilder("getImeiAndImsi methodName = ").append(methodName).append(" type = ").append(type).append(" and msg1 = ")
                                .append(msg1).append(" msg2 = ").append(msg2);
                    }
                }
                if (msg1 != null && msg2 != null && msg1.equals(msg2)) {
                    array.put(msg1);
                } else {
                    if (msg1 != null) {
                        array.put(msg1);
                    }
                    if (msg2 != null) {
                        array.put(msg2);
                    }
                }
            }
        } catch (Exception e) {
            new StringBuilder("getImeiAndImsi Exception ").append(e.toString());
        }
        return array;
    }

    private static JSONArray getPhoneNumbers() {
        JSONArray array = new JSONArray();

        Context context = Agent.getContext();
        if (context == null) {
            return array;
        }

        if (DeviceInfo.checkPermission(Manifest.permission.READ_PHONE_STATE) == -1) {
            array.put("No Permission");
            return array;
        }

        if (DeviceInfo.sdkInt > Build.VERSION_CODES.LOLLIPOP_MR1) {
            SubscriptionManager sm = SubscriptionManager.from(context);
            if (sm != null) {
                List<SubscriptionInfo> sis = sm.getActiveSubscriptionInfoList();
                if (sis != null) {
                    for (SubscriptionInfo si : sis) {
                        String number = si.getNumber();
                        array.put(number);
                    }
                }
            }
        } else {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (manager != null) {
                String number = manager.getLine1Number();
                array.put(number);
            }
        }
        return array;
    }

    public static synchronized void loadSystemProps() {
        String newConfig = null;
        String[] group = null;
        try {
            newConfig = DeviceInfo.execCommand("getprop");
            if (newConfig != null) {
                group = newConfig.split("\n");
                Pattern p = Pattern.compile("\\[(.*[^\\]])\\]*");
                for (String line : group) {
                    String[] strGroup = line.split(":", 2);
                    if (strGroup.length == 2) {
                        String key = strGroup[0].trim();
                        String value = strGroup[1].trim();
                        Matcher m1 = p.matcher(key);
                        Matcher m2 = p.matcher(value);
                        if (m1.find()) {
                            key = m1.group(1);
                            if (m2.find()) {
                                value = m2.group(1);
                            } else {
                                value = "unknown";
                            }
                            propCache.put(key, value);
                        }
                    }
                }
            }
        } catch (Exception e) {
            new StringBuilder("DevInfo.getPropInfo Exception ").append(e.getMessage());
        }

    }

    public static String execCommand(String cmd) {
        Process pro = null;
        InputStreamReader reader = null;
        char[] inStrBuf = null;
        int len = -1;
        String result = null;
        StringBuilder builder = null;
        try {
            pro = Runtime.getRuntime().exec(cmd);
            reader = new InputStreamReader(pro.getInputStream());
            inStrBuf = new char[1024];
            builder = new StringBuilder();
            while ((len = reader.read(inStrBuf, 0, 1024)) != -1) {
                builder.append(inStrBuf, 0, len);
            }
            pro.waitFor();
            if (pro.exitValue() == 0) {
                result = builder.toString();
            }
        } catch (Exception e) {
            new StringBuilder("execCmd ").append(cmd).append(" exception : ").append(e);
        } finally {
            if (null != pro) {
                pro.destroy();
            }
            if (null != reader) {
                try {
                    reader.close();
                } catch (final IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Convert data to hex string.
     * 
     * @param data the input data
     * @return the return data
     */
    public static String toHex(byte[] data) {
        char[] out = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            int b = data[i] & 0xFF;
            out[i * 2] = HEX_DIGITS[b >>> 4];
            out[i * 2 + 1] = HEX_DIGITS[b & 0xF];
        }
        return new String(out);
    }

    public static synchronized Location getBestLocation(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = Arrays.asList(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER);
        try {
            List<Location> locations = new LinkedList<Location>();
            for (int index = 0; index < providers.size(); index++) {
                Location l = lm.getLastKnownLocation(providers.get(index));
                if (l != null) {
                    locations.add(l);
                }
            }
            switch (locations.size()) {
            case 0: {
                return null;
            }
            case 1: {
                return locations.get(0);
            }
            case 2: {
                Location location1;
                Location location2;
                location1 = locations.get(0);
                location2 = locations.get(1);
                if (location2 == null) {
                    return location1;
                }
            
                long timeDelta = location1.getTime() - location2.getTime();
                boolean isSignificantlyNewer = timeDelta > (1000 * 60 * 2);
                boolean isSignificantlyOlder = timeDelta < (-1000 * 60 * 2);
                boolean isNewer = timeDelta > 0;
            
                if (isSignificantlyNewer) {
                    return location1;
                } else if (isSignificantlyOlder) {
                    return location2;
                } else {
                    int accuracyDelta = (int) (location1.getAccuracy() - location2.getAccuracy());
                    boolean isLessAccurate = accuracyDelta > 0;
                    boolean isMoreAccurate = accuracyDelta < 0;
                    boolean isSignificantlyLessAccurate = accuracyDelta > 200;
                    String provider1 = location1.getProvider();
                    String provider2 = location2.getProvider();
                    boolean isFromSameProvider = (provider1 == null) ? (provider2 == null) : provider1.equals(provider2);
            
                    if (isMoreAccurate) {
                        return location1;
                    } else if (isNewer && !isLessAccurate) {
                        return location1;
                    } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
                        return location1;
                    }
                    return location2;
                }
            }
            }
        } catch (SecurityException e) {
        }
        return null;
    }

    private static JSONArray getSimSerialNumbers() {
        JSONArray array = new JSONArray();
        try {
            Context context = Agent.getContext();
            if (context == null) {
                return array;
            }

            if (DeviceInfo.checkPermission(Manifest.permission.READ_PHONE_STATE) == -1) {
                array.put("No Permission");
                return array;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                SubscriptionManager sm = (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
                if (sm != null) {
                    List<SubscriptionInfo> sis = sm.getActiveSubscriptionInfoList();
                    int activeNum = sm.getActiveSubscriptionInfoCount();
                    if (activeNum > 0 && sis != null) {
                        if (activeNum > 1) {
                            array.put(sis.get(0).getIccId());
                            array.put(sis.get(1).getIccId());
                        } else {
                            for (SubscriptionInfo si : sis) {
                                array.put(si.getIccId());
                                break;
                            }
                        }
                    }
                }
            } else {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null) {
                    array.put(tm.getSimSerialNumber());
                }
            }
        } catch (Exception e) {
            new StringBuilder("getSimSerialNumber method Exception ").append(e.toString());
        }
        return array;
    }

    public static String getWifiMacAddress() {
        try {
            Class<?> clsSystemProperties = Class.forName("android.os.SystemProperties");
            Method methodGet = clsSystemProperties.getDeclaredMethod("get", String.class);
            String wifiName = (String) methodGet.invoke(clsSystemProperties, "wifi.interface");
            String macSerial = "null";
            if (wifiName != null) {
                NetworkInterface ins = NetworkInterface.getByName(wifiName);
                if (ins != null) {
                    byte[] macBytes = ins.getHardwareAddress();
                    if (macBytes != null && macBytes.length != 0) {
                        StringBuilder res1 = new StringBuilder();
                        for (byte b : macBytes) {
                            res1.append(String.format("%02X:", b));
                        }
                        if (res1.length() > 0) {
                            res1.deleteCharAt(res1.length() - 1);
                        }
                        macSerial = res1.toString();
                    }
                }
            }
            if (macSerial == null || macSerial.length() == 0) {
                macSerial = "null";
            }
            return withWifiPermission(macSerial);
        } catch (final SecurityException e) {
            return withWifiPermission("null");
        } catch (final Exception e2) {
            return withWifiPermission("null");
        }
    }

    public static List<String> listFilesRecursive(String path) {
        List<String> res = new ArrayList<String>();
        try {
            File f = new File(path);
            if (f.isDirectory()) {
                File[] files = f.listFiles();
                if (files != null && files.length > 0) {
                    for (File file : files) {
                        if (file.isDirectory()) {
                            res.addAll(listFilesRecursive(file.getAbsolutePath()));
                        } else {
                            res.add(file.getName());
                        }
                    }
                }
            }
        } catch (Exception e) {
            new StringBuilder("getFileList method Exception ").append(e.toString());
        }
        return res;
    }

    public static JSONArray collectDexMatches(Set<String> vendexItems) {

        JSONArray obj = new JSONArray();

        Set<String> dexList = new HashSet<String>();

        try {

            JSONObject jsconf = ConfigReader.config;
            if (jsconf == null || !jsconf.has("checker")) {
                return obj;
            }
            JSONObject injectChecker = jsconf.getJSONObject("checker");
            JSONObject injectConfigs;
            if (injectChecker.has("inject")) {
                injectConfigs = injectChecker.getJSONObject("inject");
            } else {
                injectConfigs = new JSONObject();
            }
            JSONArray dexMatches;
            if (injectConfigs.has("dex_match_pattern")) {
                dexMatches = injectConfigs.getJSONArray("dex_match_pattern");
            } else {
                dexMatches = new JSONArray();
            }
            JSONArray dexFilters;
            if (injectConfigs.has("dex_filter_pattern")) {
                dexFilters = injectConfigs.getJSONArray("dex_filter_pattern");
            } else {
                dexFilters = new JSONArray();
            }

            if (dexMatches.length() == 0 || dexFilters.length() == 0) {
                return obj;
            }

            for (String dex : vendexItems) {
                boolean isFilted = false;
                if (!dex.contains(Agent.getContext().getPackageName())) {
                    if (dex.endsWith(".dex") || dex.endsWith(".odex")) {
                        for (int n = 0; n < dexFilters.length(); n++) {
                            byte[] filterBytes = Base64.decode((String) dexFilters.get(n), Base64.DEFAULT);
                            String filterPattern = new String(filterBytes);
                            Matcher matcher = Pattern.compile(filterPattern).matcher(dex);
                            if (matcher.matches()) {
                                isFilted = true;
                            }
                        }

                        if (!isFilted) {
                            dexList.add(dex);
                        }

                    }
                }
            }

            for (String dex : dexList) {
                for (int n = 0; n < dexMatches.length(); n++) {
                    byte[] matcheBytes = Base64.decode((String) dexMatches.get(n), Base64.DEFAULT);
                    String matchePattern = new String(matcheBytes);
                    Matcher matcher = Pattern.compile(matchePattern).matcher(dex);
                    if (matcher.find()) {
                        String md5 = matcher.group(1);
                        obj.put(md5);
                    }
                }
            }
            return obj;
        } catch (JSONException e) {
            return obj;
        }
    }

    public static synchronized Integer getUserId() {

        if (cachedUserId == null) {
            cachedUserId = -1;
            try {
                // 从 /proc/self/cgroup 中解析 "uid_" 之后的用户号
                FileReader reader = new FileReader("/proc/self/cgroup");
                BufferedReader bufferedReader = new BufferedReader(reader);
                int sendPoint;
                char[] buffer = new char[4096];
                StringBuffer stringBuffer = new StringBuffer();
                while ((sendPoint = bufferedReader.read(buffer)) > 0) {
                    stringBuffer.append(buffer, 0, sendPoint);
                }
                bufferedReader.close();
                String result = stringBuffer.toString();
                int begin = result.lastIndexOf("uid");
                int end = result.lastIndexOf("/pid");
                if (begin < 0) {
                    return -1;
                }
                if (end <= 0) {
                    end = result.length();
                }
                cachedUserId = Integer.valueOf(result.substring(begin + 4, end).replaceAll("\n", ""));
            } catch (Exception e) {
                new StringBuilder("getUserId exception : ").append(e);
            }
        }
        return cachedUserId;
    }

    public static JSONObject collectGameCheatFeatures() {

        JSONObject jsObjRes = new JSONObject();

        Map<String, List<JSONObject>> features = (Map<String, List<JSONObject>>) EnvInfo.getGameCheatFeatures();
        if (null != features && !features.isEmpty()) {
            try {
                for (String key : features.keySet()) {
                    List<JSONObject> value = features.get(key);
                    JSONArray array = new JSONArray();
                    for (JSONObject entry : value) {
                        array.put(entry);
                    }
                    jsObjRes.put(key, array);
                }
            } catch (final JSONException e) {
                e.printStackTrace();
            }
        }
        if (jsObjRes.length() > 0) {
            return jsObjRes;
        }
        return null;
    }

    public static int checkPermission(String permission) {
        return Agent.getContext().checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED ? 0 : -1;
    }

    public static String getNativeString(Context context, String type) {
        return (String) JniLib.cL(context, type, 265);
    }

    public static String getNativeStringFromJson(JSONObject config, String key) {
        return (String) JniLib.cL(config, key, 266);
    }

    public static void invokeNativeVoid(Object target) {
        JniLib.cV(target, 267);
    }

    public static void invokeNativeVoid3(String arg1, String arg2, String arg3) {
        JniLib.cV(arg1, arg2, arg3, 268);
    }

    public static byte[] invokeNativeBytes(byte[] data, long flag, int a1) {
        return (byte[]) JniLib.cL(data, flag, a1, 269);
    }

    public static String invokeNativeContextString(Context context, String cmd) throws IOException {
        return (String) JniLib.cL(context, cmd, 270);
    }

    public static String findPid(String packageName) {
        return findProcessField(1, packageName);
    }

    /**
     * @return the text that the Base64 input encodes
     */
    public static String decode(String base64) {
        return EnvInfo.decode(base64);
    }

    public static JSONObject invokeNativeJson() {
        return (JSONObject) JniLib.cL(272);
    }

    public static byte[] invokeNativeBytesAlt(byte[] data, long flag, int a1) {
        return (byte[]) JniLib.cL(data, flag, a1, 273);
    }

    public static String invokeNativeStringAlt(String param) {
        return (String) JniLib.cL(param, 274);
    }

    public static String getSystemProperty(String key) {
        String value = propCache.get(key);
        if (value != null) {
            return value;
        }
        try {
            return Reflector.forName("android.os.SystemProperties").call("get", key).get();
        } catch (Exception e) {
            new StringBuilder("getSystemProperty exception : ").append(e);
        }
        return "";
    }

    public static String invokeNativeStringNoArg() {
        return (String) JniLib.cL(277);
    }

    public static boolean invokeNativeBoolean(String req) {
        return JniLib.cZ(req, 278);
    }

    public static String invokeNativeStringGroup() {
        return (String) JniLib.cL(279);
    }

    public static String invokeNativeStringByName(String name) {
        return (String) JniLib.cL(name, 280);
    }

    public static void pause() {
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            new StringBuilder("pause interrupted ").append(e);
        }
    }

    private static String withWifiPermission(String value) {
        return checkPermission(Manifest.permission.ACCESS_WIFI_STATE) == -1 ? "No Permission" : value;
    }

    public static boolean invokeNativeBoolNoArg() {
        return JniLib.cZ(283);
    }

    public static String invokeNativeStringJson() {
        return (String) JniLib.cL(284);
    }

    private static boolean checkNativeFlag(String name) {
        return JniLib.cZ(name, 285);
    }

    public static int getNativeCount() {
        return JniLib.cI(286);
    }

    public static boolean isNativeEnabled() {
        return JniLib.cZ(287);
    }

    private static String getRunMode() {
        String vmVersion = System.getProperty("java.vm.version");
        return vmVersion != null && vmVersion.startsWith("2") ? "art" : "dalvik";
    }

    private static String getBluetoothMac() {
        if (checkPermission(Manifest.permission.BLUETOOTH) == -1) {
            return "No Permission";
        }
        String address = Settings.Secure.getString(Agent.getContext().getContentResolver(), "bluetooth_address");
        return address != null ? address : "null";
    }

    private static String getImei() {
        return readTelephony(TelephonyManager::getDeviceId);
    }

    private static String getImsi() {
        return readTelephony(TelephonyManager::getSubscriberId);
    }

    private static String readTelephony(Function<TelephonyManager, String> read) {
        if (checkPermission(Manifest.permission.READ_PHONE_STATE) == -1) {
            return "No Permission";
        }
        try {
            return read.apply((TelephonyManager) Agent.getContext().getSystemService(Context.TELEPHONY_SERVICE));
        } catch (Exception e) {
            return "null";
        }
    }

}
