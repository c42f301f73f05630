// Stand-in (not Cronet's code): where the Cronet stand-in's requests go. Setting: system property
// drareza.stub.host=127.0.0.1:PORT sends EVERY request (any host, the fixed IPs the app names included; loopback
// URLs with a port of their own, already servers on this machine, are opened as they are) as plain
// http to that loopback address, same path and query, with headers X-Stub-Original-Host (host[:port]),
// X-Stub-Original-Scheme and X-Stub-Original-Url. Without it only loopback URLs are opened; any other host fails
// as "name not resolved", so nothing leaves this machine.
package org.chromium.net.impl;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.Proxy;
import java.net.URL;

public final class StubRouting {
    public static final String HOST_PROPERTY = "drareza.stub.host";

    private StubRouting() {}

    /** Opens (does not connect) the connection that stands for a request to {@code originalUrl}. */
    public static HttpURLConnection open(String originalUrl) throws IOException {
        URL original = new URL(originalUrl);
        String stub = System.getProperty(HOST_PROPERTY);
        URL target;
        if (isLoopback(original.getHost()) && original.getPort() > 0 && original.getPort() != 80 && original.getPort() != 443) {
            target = original;
        } else if (stub != null && !stub.trim().isEmpty()) {
            String file = original.getFile();
            if (file == null || file.isEmpty()) file = "/";
            target = new URL("http://" + stub.trim() + file);
        } else if (isLoopback(original.getHost())) {
            target = original;
        } else {
            throw new StubNetworkException(
                    "net::ERR_NAME_NOT_RESOLVED", StubNetworkException.ERROR_HOSTNAME_NOT_RESOLVED, -105, null);
        }
        HttpURLConnection conn = (HttpURLConnection) target.openConnection(Proxy.NO_PROXY);
        if (target != original) {
            String host = original.getHost() + (original.getPort() >= 0 ? ":" + original.getPort() : "");
            conn.setRequestProperty("X-Stub-Original-Host", host);
            conn.setRequestProperty("X-Stub-Original-Scheme", original.getProtocol());
            conn.setRequestProperty("X-Stub-Original-Url", originalUrl);
        }
        return conn;
    }

    private static boolean isLoopback(String host) {
        if (host == null) return false;
        String h = host.startsWith("[") ? host.substring(1, host.length() - 1) : host;
        if (h.equalsIgnoreCase("localhost")) return true;
        // Only literal addresses are checked, so this never does a DNS lookup.
        if (h.matches("[0-9.]+") || h.contains(":")) {
            try {
                return InetAddress.getByName(h).isLoopbackAddress();
            } catch (IOException e) {
                return false;
            }
        }
        return false;
    }
}
