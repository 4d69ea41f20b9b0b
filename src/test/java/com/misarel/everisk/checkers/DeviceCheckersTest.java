package com.misarel.everisk.checkers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;

import com.misarel.everisk.Agent;
import com.misarel.everisk.TestServer;
import com.misarel.everisk.checkers.config.ConfigReader;
import com.misarel.everisk.checkers.emulator.EmulatorChecker;
import com.misarel.everisk.checkers.gamecheat.GameCheatChecker;
import com.misarel.everisk.checkers.gyroscope.GyroscopeChecker;
import com.misarel.everisk.checkers.inject.InjectChecker;
import com.misarel.everisk.checkers.startup.StartupChecker;
import com.misarel.everisk.checkers.userdata.UserDataChecker;
import com.misarel.everisk.util.HashUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowUsageStatsManager;

@RunWith(RobolectricTestRunner.class)
public class DeviceCheckersTest {
    private TestServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.startSdk();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void configure(String checkers) throws Exception {
        ConfigReader.config = new JSONObject().put("checker", new JSONObject(checkers));
    }

    @Test
    public void startupReportsTheDevice() throws Exception {
        new StartupChecker().check();
        JSONObject info = server.upload("startup", 10);
        assertEquals(Build.MODEL, info.getString("model"));
        assertEquals(Build.VERSION.SDK_INT, info.getInt("sdk_version"));
    }

    @Test
    public void userDataIsSentAndTheSameMessageNotTwice() throws Exception {
        UserDataChecker checker = new UserDataChecker();
        Agent.addUserMessage("login", new JSONObject().put("user", "a"));
        Agent.addUserString("channel", "store");
        checker.check();
        assertEquals("a", server.upload("user_data", 5).getString("user"));
        assertEquals("[{\"channel\":[\"store\"]}]", server.upload("user_data", 5).getJSONArray("user_data").toString());

        Agent.addUserMessage("login", new JSONObject().put("user", "a"));
        checker.check();
        assertNull(server.upload("user_data", 1));
        Agent.addUserMessage("login", new JSONObject().put("user", "b"));
        checker.check();
        assertEquals("b", server.upload("user_data", 5).getString("user"));
    }

    @Test
    public void userDataAddedWhileSendingGoesOutOnTheNextCheck() throws Exception {
        JSONObject bob = new JSONObject().put("user", "bob");
        UserDataChecker checker = new UserDataChecker() {
            @Override
            public void report(String type, String name, String data) {
                if (data.contains("alice")) Agent.addUserMessage("login", bob);
                super.report(type, name, data);
            }
        };
        Agent.addUserMessage("login", new JSONObject().put("user", "alice"));
        checker.check();
        checker.check();
        assertEquals("alice", server.upload("user_data", 5).getString("user"));
        assertEquals("bob", server.upload("user_data", 5).getString("user"));
    }

    @Test
    public void emulatorReportsItsSignsUnlessTheAppIsWhitelisted() throws Exception {
        ShadowBuild.setFingerprint("generic/sdk_gphone_x86/generic_x86:11/RSR1/1:userdebug/dev-keys");
        configure("{\"emulator\": {\"whitelist\": []}}");
        new EmulatorChecker().check();
        assertTrue(server.upload("emulator", 10).getJSONArray("emulator").toString().contains("generic_x86"));

        configure("{\"emulator\": {\"whitelist\": [\"" + Agent.getContext().getPackageName() + "\"]}}");
        new EmulatorChecker().check();
        assertNull(server.upload("emulator", 1));
    }

    @Test
    public void gyroscopeReportsTheChangedSamples() throws Exception {
        SensorManager sensorManager = (SensorManager) Agent.getContext().getSystemService(Context.SENSOR_SERVICE);
        Sensor gyroscope = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
        shadowOf(sensorManager).addSensor(gyroscope);
        new GyroscopeChecker().runCheck();
        for (float[] values : new float[][]{{1, 2, 3}, {1, 2, 3}, {4, 5, 6}}) {
            shadowOf(sensorManager).sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder().setSensor(gyroscope).setValues(values).build());
        }
        assertEquals("[[1,2,3],[4,5,6]]", server.upload("gyroscope", 10).getJSONArray("gyroscope").toString());
    }

    @Test
    public void modifyRunsWhenTheConfigNamesIt() throws Exception {
        configure("{\"modify\": {}}");
        CheckerManager.getInstance().setEnabled(true);
        for (int i = 0; i < 50 && !ShadowProcess.wasKilled(android.os.Process.myPid()); i++) {
            Thread.sleep(100);
        }
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void injectReportsALibraryMappedSinceItStartedOnce() throws Exception {
        ShadowProcess.setPid((int) ProcessHandle.current().pid());
        InjectChecker checker = new InjectChecker();
        String library = checker.soPaths.iterator().next();
        checker.soPaths.remove(library);
        checker.check();
        assertEquals(library, server.upload("inject", 10).getJSONArray("so").getString(0));
        checker.check();
        assertNull(server.upload("inject", 1));
    }

    @Test
    public void gameCheatingReportsARunningPluginOnce() throws Exception {
        String entry = "{\"id\": 7, \"app_name\": \"Cheat\", \"app_package\": \"com.cheat.plugin\", \"cert_md5\": \""
                + HashUtil.md5Bytes(new byte[]{1, 2}) + "\"}";
        JSONArray found = scanPlugins(entry + ", " + entry, "com.cheat.plugin");
        assertEquals(1, found.length());
        assertEquals(7, found.getJSONObject(0).getInt("policy"));
    }

    @Test
    public void gameCheatingChecksTheCertificateOfThePluginAfterAFailedLookup() throws Exception {
        String gone = "{\"id\": 8, \"app_name\": \"Gone\", \"app_package\": \"com.gone.plugin\", \"cert_md5\": \"00\"}";
        JSONArray found = scanPlugins(gone + ", " + gone + ", {\"id\": 7, \"app_name\": \"Cheat\", "
                + "\"app_package\": \"com.cheat.plugin\", \"cert_md5\": \"00\"}", "com.gone.plugin", "com.cheat.plugin");
        assertEquals(1, found.length());
        assertEquals("com.gone.plugin", found.getJSONObject(0).getString("app_package"));
    }

    /**
     * The plugins that game_cheating reports for these app_md5 entries, with com.cheat.plugin
     * installed (signature 0102) and the named packages used in the last minute.
     */
    private JSONArray scanPlugins(String entries, String... running) throws Exception {
        PackageInfo plugin = new PackageInfo();
        plugin.packageName = "com.cheat.plugin";
        plugin.signatures = new Signature[]{new Signature("0102")};
        shadowOf(Agent.getContext().getPackageManager()).installPackage(plugin);
        long now = System.currentTimeMillis();
        UsageStatsManager usage = (UsageStatsManager) Agent.getContext().getSystemService(Context.USAGE_STATS_SERVICE);
        for (String name : running) {
            shadowOf(usage).addUsageStats(UsageStatsManager.INTERVAL_BEST, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                    .setPackageName(name).setFirstTimeStamp(now - 10000).setLastTimeStamp(now - 1000).build());
        }
        configure("{\"game_cheating\": {\"app_md5\": [" + entries + "]}}");
        GameCheatChecker checker = new GameCheatChecker();
        checker.start();
        JSONObject found = server.upload("game_cheating", 10);
        checker.stop();
        return found.getJSONArray("app_md5");
    }
}
