package com.misarel.everisk.checkers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.provider.Settings;

import com.misarel.everisk.Agent;
import com.misarel.everisk.TestServer;
import com.misarel.everisk.checkers.config.ConfigReader;
import com.misarel.everisk.checkers.host.HostChecker;
import com.misarel.everisk.checkers.httpdServer.HttpdChecker;
import com.misarel.everisk.checkers.runningcontext.RunningContextChecker;
import com.misarel.everisk.checkers.sensitive.SensitiveEnvironmentChecker;
import com.misarel.everisk.checkers.udid.UdidSyncChecker;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EnvironmentCheckersTest {
    private TestServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.startSdk();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void configure(String name, JSONObject config) throws Exception {
        ConfigReader.config = new JSONObject().put("checker", new JSONObject().put(name, config));
    }

    private static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(Agent.getContext().getPackageManager()).installPackage(info);
    }

    @Test
    public void sensitiveEnvironmentReportsOnlyWhatIsNew() throws Exception {
        File su = File.createTempFile("su-", null);
        // a running process named as a package
        File dir = Files.createTempDirectory("risk").toFile();
        File tool = new File(dir, "com.risk.tool");
        Files.write(tool.toPath(), "sleep 30\n".getBytes());
        Process process = new ProcessBuilder("sh", tool.getPath()).start();
        install("com.topjohnwu.magisk");
        configure("sensitive_environment", new JSONObject()
                .put("root", new org.json.JSONArray().put("/no/such/su").put(su.getPath()))
                .put("risk_process", new org.json.JSONArray().put("com.risk.tool").put("com.not.running"))
                .put("risk_app", new org.json.JSONArray().put("com.topjohnwu.magisk").put("de.robv.android.xposed.installer"))
                .put("risk_frame", new org.json.JSONArray().put("java.lang.String").put("de.robv.android.xposed.XposedBridge"))
                .put("sys_conf", new JSONObject().put("ro.build.version.sdk", "35").put("ro.secure", "0")));
        SensitiveEnvironmentChecker checker = new SensitiveEnvironmentChecker();
        checker.check();
        JSONObject found = server.upload("sensitive_environment", 10);
        process.destroy();
        assertTrue(found.getBoolean("root"));
        assertEquals(1, found.getJSONArray("risk_process").length());
        assertTrue(found.getJSONArray("risk_process").getString(0).contains("packageName=com.risk.tool"));
        assertEquals("[\"com.topjohnwu.magisk\"]", found.getJSONArray("risk_app").toString());
        assertEquals("[\"java.lang.String\"]", found.getJSONArray("risk_frame").toString());
        assertEquals("[\"ro.build.version.sdk=35\"]", found.getJSONArray("sys_conf").toString());

        checker.check();
        assertNull(server.upload("sensitive_environment", 1));
        install("de.robv.android.xposed.installer");
        checker.check();
        assertEquals("{\"risk_app\":[\"de.robv.android.xposed.installer\"]}", server.upload("sensitive_environment", 10).toString());
    }

    @Test
    public void runningContextReportsAPeerCopyOnLoopback() throws Exception {
        configure("running_context", new JSONObject());
        RunningContextChecker checker = new RunningContextChecker();
        checker.runCheck();
        // this copy answers a peer's token with the reply that copies of this app share
        String reply;
        try (Socket socket = new Socket("127.0.0.1", 47250)) {
            new DataOutputStream(socket.getOutputStream()).writeUTF("token");
            reply = new DataInputStream(socket.getInputStream()).readUTF();
        }
        try (ServerSocket peer = new ServerSocket(57486, 50, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                try (Socket socket = peer.accept()) {
                    new DataInputStream(socket.getInputStream()).readUTF();
                    new DataOutputStream(socket.getOutputStream()).writeUTF(reply);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }).start();
            checker.runCheck();
            assertTrue(server.upload("running_context", 10).getBoolean("peer_running"));
        }
    }

    @Test
    public void udidIsSentWhenItChanges() throws Exception {
        UdidSyncChecker checker = new UdidSyncChecker();
        checker.check();
        String udid = server.upload("udid_sync", 10).getString("udid");
        checker.check();
        assertNull(server.upload("udid_sync", 1));
        Settings.Secure.putString(Agent.getContext().getContentResolver(), Settings.Secure.ANDROID_ID, "another");
        checker.check();
        assertNotEquals(udid, server.upload("udid_sync", 10).getString("udid"));
    }

    @Test
    public void hostReportsLinesForTheNamedHosts() throws Exception {
        configure("host", new JSONObject().put("hosts", new org.json.JSONArray().put("localhost")));
        new HostChecker().runCheck();
        assertTrue(server.upload("host", 10).getJSONArray("hosts").toString().contains("localhost"));
    }

    @Test
    public void httpdReportsWhatIsPostedToIt() throws Exception {
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        configure("httpd", new JSONObject().put("port", port));
        HttpdChecker checker = new HttpdChecker();
        checker.start();
        assertEquals(400, post(port, "not json"));
        try (Socket silent = new Socket(InetAddress.getLoopbackAddress(), port);
             Socket huge = new Socket(InetAddress.getLoopbackAddress(), port)) {
            huge.getOutputStream().write("POST / HTTP/1.1\r\nContent-Length: 2147483647\r\n\r\n".getBytes("UTF-8"));
            assertEquals(200, post(port, "{\"page\":\"login\"}"));
        }
        checker.stop();
        assertEquals("login", server.upload("httpd", 10).getString("page"));
    }

    private static int post(int port, String body) throws Exception {
        for (int i = 0; i < 50 && !HttpdChecker.running; i++) {
            Thread.sleep(100);
        }
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setReadTimeout(30000);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes("UTF-8"));
        }
        return connection.getResponseCode();
    }
}
