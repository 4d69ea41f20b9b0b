package com.misarel.everisk.checkers.httpdServer;

import com.misarel.everisk.checkers.config.CheckerConfig;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A loopback HTTP listener on the port of the httpd configuration: the checker reports
 * each JSON body POSTed to it.
 */
public final class HttpdService extends Thread {
    private static final int MAX_BODY_LENGTH = 1 << 20;
    private static final int READ_TIMEOUT_MILLIS = 5000;

    private final HttpdChecker checker;
    private final ServerSocket serverSocket;

    HttpdService(HttpdChecker checker) throws IOException {
        this.checker = checker;
        int port = CheckerConfig.getConfig(checker.getName()).optInt("port");
        this.serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        setDaemon(true);
    }

    @SuppressWarnings("deprecation")
    @Override
    public final void run() {
        while (!serverSocket.isClosed()) {
            try (Socket client = serverSocket.accept()) {
                client.setSoTimeout(READ_TIMEOUT_MILLIS);
                DataInputStream in = new DataInputStream(client.getInputStream());
                String request = in.readLine();
                int length = 0;
                for (String header = in.readLine(); header != null && header.length() > 0; header = in.readLine()) {
                    if (header.toLowerCase(Locale.ROOT).startsWith("content-length:")) {
                        length = Integer.parseInt(header.substring(15).trim());
                    }
                }
                if (length > MAX_BODY_LENGTH) {
                    throw new IOException("content length " + length);
                }
                byte[] body = new byte[length];
                in.readFully(body);
                String data = null;
                if (request != null && request.startsWith("POST ")) {
                    try {
                        data = new JSONObject(new String(body, "UTF-8")).toString();
                    } catch (JSONException e) {
                        new StringBuilder("httpd body exception ").append(e);
                    }
                }
                OutputStream out = client.getOutputStream();
                out.write(("HTTP/1.1 " + (data != null ? "200 OK" : "400 Bad Request")
                        + "\r\nContent-Length: 0\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
                out.flush();
                if (data != null) {
                    checker.report("upload", checker.getName(), data);
                }
            } catch (Exception e) {
                new StringBuilder("httpd exception ").append(e);
            }
        }
    }
}
