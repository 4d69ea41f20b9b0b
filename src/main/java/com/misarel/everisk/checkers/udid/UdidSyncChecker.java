package com.misarel.everisk.checkers.udid;

import android.os.Build;
import android.provider.Settings;

import com.misarel.everisk.Agent;
import com.misarel.everisk.checkers.BaseChecker;
import com.misarel.everisk.util.CacheStore;
import com.misarel.everisk.util.HashUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class UdidSyncChecker extends BaseChecker {
    public UdidSyncChecker() {
        super("udid_sync", 10);
    }

    @Override
    public final void check() {
        String androidId = Settings.Secure.getString(Agent.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        String udid = HashUtil.md5Bytes((androidId + Build.SERIAL).getBytes());
        if (udid.equals(CacheStore.getCachedString("udid"))) {
            return;
        }
        try {
            report("upload", getName(), new JSONObject().put("udid", udid).toString());
            CacheStore.putCachedString("udid", udid);
        } catch (JSONException e) {
            new StringBuilder("udid exception ").append(e);
        }
    }
}
