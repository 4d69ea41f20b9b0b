package com.misarel.everisk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import android.util.Base64;

import com.misarel.everisk.Agent;
import com.misarel.everisk.checkers.config.ConfigReader;

import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {

    private static String base64(String text) {
        return Base64.encodeToString(text.getBytes(), Base64.NO_WRAP);
    }

    @Test
    public void dexMatchesSkipFilteredFilesAndTheAppsOwn() throws Exception {
        Agent.init(RuntimeEnvironment.getApplication(), "key");
        ConfigReader.config = new JSONObject().put("checker", new JSONObject().put("inject", new JSONObject()
                .put("dex_match_pattern", new org.json.JSONArray().put(base64("/data/local/tmp/(\\w+)\\.dex")))
                .put("dex_filter_pattern", new org.json.JSONArray().put(base64(".*/skip\\.dex")))));
        String own = "/data/app/" + RuntimeEnvironment.getApplication().getPackageName() + "/abc.dex";
        assertEquals("[\"hook\"]", DeviceInfo.collectDexMatches(new HashSet<>(Arrays.asList(
                "/data/local/tmp/hook.dex", "/data/local/tmp/skip.dex", own, "/data/local/tmp/lib.so"))).toString());
    }

    @Test
    public void permissionGuardAnswersNoPermission() throws Exception {
        Agent.init(RuntimeEnvironment.getApplication(), "key");
        JSONObject info = DeviceInfo.collectDeviceInfo();
        assertEquals("No Permission", info.getString("mac"));
        assertEquals("No Permission", info.getJSONArray("imei").getString(0));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_WIFI_STATE);
        assertNotEquals("No Permission", DeviceInfo.collectDeviceInfo().getString("mac"));
    }
}
