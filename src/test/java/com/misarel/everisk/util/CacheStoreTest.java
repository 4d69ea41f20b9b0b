package com.misarel.everisk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.SharedPreferences;

import com.misarel.everisk.Agent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CacheStoreTest {

    @Test
    public void keepsEncodedStringsJsonAndLongs() throws Exception {
        Agent.init(RuntimeEnvironment.getApplication(), "test-key");
        SharedPreferences pref = RuntimeEnvironment.getApplication().getSharedPreferences("everisk_cache", Context.MODE_PRIVATE);
        // what an earlier run left: an encoded string, and a plain one from before encoding
        pref.edit().putString("encoded", "dGV4dA==").putString("plain", "legacy").commit();
        assertEquals("text", CacheStore.getCachedString("encoded"));
        assertEquals("legacy", CacheStore.getCachedString("plain"));

        CacheStore.putCachedJson("json", new JSONObject().put("a", 1));
        CacheStore.putCachedLong("long", 42L);
        assertEquals("eyJhIjoxfQ==", pref.getString("json", null));
        assertEquals(1, CacheStore.getCachedJson("json").getInt("a"));
        assertEquals(42L, CacheStore.getCachedLong("long", 0L));
        assertEquals(7L, CacheStore.getCachedLong("missing", 7L));

        pref.edit().putString("json", "{broken").commit();
        assertNull(CacheStore.getCachedJson("json"));
        assertFalse(pref.contains("json"));
    }
}
