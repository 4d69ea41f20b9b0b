package com.misarel.everisk.transport.channel;

import com.misarel.everisk.Agent;
import com.misarel.everisk.checkers.CheckerMsg;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/**
 * Posts messages as JSON to the server named by the system property everisk.server.
 */
public abstract class BaseChannel implements Channel {

    protected final List<String> pathsOf(String... paths) {
        return Arrays.asList(paths);
    }

    @Override
    public final boolean post(CheckerMsg msg) {
        HttpURLConnection connection = null;
        try {
            JSONObject body = new JSONObject().put("id", msg.id).put("type", msg.type).put("name", msg.checkerName)
                    .put("content", msg.content).put("extra", msg.extra).put("app_key", Agent.getAppKey());
            connection = (HttpURLConnection) new URL(System.getProperty("everisk.server") + getPaths().get(0)).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setDoOutput(true);
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            if (connection.getResponseCode() != 200) {
                return false;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            for (int n; (n = in.read(buffer)) > 0; ) {
                reply.write(buffer, 0, n);
            }
            in.close();
            msg.setData(reply.toString("UTF-8"));
            return true;
        } catch (Exception e) {
            new StringBuilder("post ").append(msg.id).append(" exception ").append(e);
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
