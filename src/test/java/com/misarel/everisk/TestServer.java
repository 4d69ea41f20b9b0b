package com.misarel.everisk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.misarel.everisk.transport.flowcontrol.FlowControlManager;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/**
 * An Everisk server for the tests on 127.0.0.1, named by the everisk.server setting: keeps
 * every request and answers each channel with the status and reply that the test sets.
 */
public final class TestServer {
    public final List<JSONObject> requests = new CopyOnWriteArrayList<>();
    public final Map<String, Integer> status = new ConcurrentHashMap<>();
    public final Map<String, String> replies = new ConcurrentHashMap<>();
    private final Set<String> taken = ConcurrentHashMap.newKeySet();
    private final HttpServer server;

    public TestServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/everisk/api/v4/receiver/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String channel = path.substring(path.lastIndexOf('/') + 1);
            try {
                requests.add(new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            } catch (Exception e) {
                throw new IOException(e);
            }
            byte[] body = replies.getOrDefault(channel, "{}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status.getOrDefault(channel, 200), body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.setProperty("everisk.server", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    /**
     * A server, with the SDK started once in this JVM as in an app's process, its flow at FULL_START.
     */
    public static TestServer startSdk() throws IOException {
        TestServer server = new TestServer();
        if (Agent.getContext() == null) {
            Agent.init(RuntimeEnvironment.getApplication(), "test-key");
        }
        FlowControlManager.getInstance().setFlowMode(FlowControlManager.FlowMode.FULL_START);
        return server;
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * The content of the next upload from the named checker, waiting up to the given seconds
     * while the main looper runs; null when none came.
     */
    public JSONObject upload(String name, int seconds) throws Exception {
        for (long end = System.currentTimeMillis() + seconds * 1000L; System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
            for (JSONObject request : requests) {
                if (request.getString("type").equals("upload") && request.getString("name").equals(name)
                        && taken.add(request.getString("id"))) {
                    return new JSONObject(request.getString("content"));
                }
            }
        }
        return null;
    }

    /** The number of requests of the channel that came so far. */
    public int count(String type) throws Exception {
        int count = 0;
        for (JSONObject request : requests) {
            count += request.getString("type").equals(type) ? 1 : 0;
        }
        return count;
    }
}
