/*
 * Stand-in for the Everisk server, which can't be had: one small program on 127.0.0.1 that
 * answers the SDK's three channel paths. It prints and keeps each upload, answers keepalive
 * with the policy's keep_running, and download with the policy's "checker" object and, on the
 * first download only, its "messages".
 * Usage: java -cp <classes>:<android-all jar, for org.json> server.EveriskServer <port, 0 for any free one> <policy.json>
 */
package server;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public final class EveriskServer {

    public static void main(String[] args) throws Exception {
        JSONObject policy = new JSONObject(new String(Files.readAllBytes(Paths.get(args[1])), StandardCharsets.UTF_8));
        List<JSONObject> uploads = Collections.synchronizedList(new ArrayList<>());
        AtomicBoolean messagesSent = new AtomicBoolean(false);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
        server.createContext("/everisk/api/v4/receiver/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String channel = path.substring(path.lastIndexOf('/') + 1);
            JSONObject reply = new JSONObject();
            int status = 200;
            try {
                JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                if (channel.equals("upload")) {
                    uploads.add(request);
                    System.out.println("upload " + request.optString("name") + ": " + request.optString("content"));
                } else if (channel.equals("keepalive")) {
                    reply.putOpt("keep_running", policy.opt("keep_running"));
                } else if (channel.equals("download")) {
                    reply.putOpt("checker", policy.opt("checker"));
                    if (!messagesSent.getAndSet(true)) {
                        reply.putOpt("messages", policy.opt("messages"));
                    }
                } else {
                    status = 404;
                }
            } catch (Exception e) {
                status = 400;
            }
            byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        Runtime.getRuntime().addShutdownHook(new Thread(() -> System.out.println(uploads.size() + " uploads received")));
        server.start();
        System.out.println("listening on " + server.getAddress().getPort());
    }
}
