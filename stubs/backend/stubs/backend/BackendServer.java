// Backend stand-in: a small HTTP/1.1 server on 127.0.0.1 that answers the app's service endpoints (see Service) and also works as an HTTP proxy (absolute URIs, CONNECT with TLS interception).
package stubs.backend;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.net.ssl.SSLSocket;

/**
 * Start: {@code BackendServer s = BackendServer.start(0); int port = s.port();} (0 = a free port),
 * {@code s.installAsJvmProxy()} to send the JVM's plain HttpURLConnection/HttpsURLConnection traffic to it,
 * {@code s.close()} to stop. From a shell: {@code java -cp <classes> stubs.backend.BackendServer [port]}.
 */
public final class BackendServer implements AutoCloseable {
    /** System property naming the port of the running stand-in (set by start()). */
    public static final String PORT_PROPERTY = "drareza.backend.port";
    /** System property naming the data folder (default: the nearest stubs/data above the working directory). */
    public static final String DATA_PROPERTY = "drareza.backend.data";

    private static volatile BackendServer current;

    private final ServerSocket socket;
    private final ExecutorService pool;
    private final Service service;
    private volatile boolean closed;

    private BackendServer(int port, File dataDir) throws IOException {
        service = new Service(dataDir);
        socket = new ServerSocket();
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 64);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-standin");
            t.setDaemon(true);
            return t;
        });
        service.setPort(socket.getLocalPort());
        Thread acceptor = new Thread(this::acceptLoop, "backend-standin-accept");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** Starts a server on 127.0.0.1:port (0 picks a free port), sets the drareza.backend.port property and returns it. */
    public static synchronized BackendServer start(int port) throws IOException {
        BackendServer s = new BackendServer(port, findDataDir());
        System.setProperty(PORT_PROPERTY, String.valueOf(s.port()));
        current = s;
        return s;
    }

    /** Starts on a free port. */
    public static BackendServer start() throws IOException { return start(0); }

    /** The server started last in this JVM that still runs, or a new one on a free port. */
    public static synchronized BackendServer shared() throws IOException {
        if (current == null || current.closed) start(0);
        return current;
    }

    public int port() { return socket.getLocalPort(); }

    /** http://127.0.0.1:port */
    public String baseUrl() { return "http://127.0.0.1:" + port(); }

    /** The in-memory state and data set (tests may read it; it is reset only by a new server). */
    public Service service() { return service; }

    /**
     * Points the JVM's proxy settings (http.proxyHost/Port, https.proxyHost/Port) at this server and makes its
     * certificate the default trust, so HttpURLConnection/HttpsURLConnection requests to any host (the *.example
     * hosts, the DoH resolver IPs) reach it. Loopback stays direct (the default http.nonProxyHosts).
     */
    public BackendServer installAsJvmProxy() {
        String p = String.valueOf(port());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", p);
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", p);
        System.setProperty("javax.net.ssl.trustStore", Tls.keystore().getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", new String(Tls.PASS));
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        Tls.installClientTrust();
        return this;
    }

    /**
     * Sends everything here: the Cronet stand-in's setting (drareza.stub.host=127.0.0.1:port) and the JVM proxy and
     * trust settings of installAsJvmProxy().
     */
    public BackendServer routeAllHere() {
        System.setProperty(CRONET_STUB_PROPERTY, "127.0.0.1:" + port());
        return installAsJvmProxy();
    }

    /** The Cronet stand-in's setting (helper network): every Cronet request goes to this host:port. */
    public static final String CRONET_STUB_PROPERTY = "drareza.stub.host";

    @Override
    public void close() {
        closed = true;
        try { socket.close(); } catch (IOException ignored) { }
        pool.shutdownNow();
        synchronized (BackendServer.class) { if (current == this) current = null; }
    }

    static File findDataDir() {
        String prop = System.getProperty(DATA_PROPERTY);
        if (prop != null && !prop.isBlank()) return new File(prop);
        File dir = new File(System.getProperty("user.dir")).getAbsoluteFile();
        for (File d = dir; d != null; d = d.getParentFile()) {
            File c = new File(d, "stubs/data");
            if (new File(c, "catalog.json").isFile()) return c;
        }
        throw new IllegalStateException("stubs/data not found above " + dir + " (set -D" + DATA_PROPERTY + ")");
    }

    private void acceptLoop() {
        while (!closed) {
            try {
                Socket s = socket.accept();
                pool.execute(() -> serve(s));
            } catch (IOException e) {
                if (closed) return;
            } catch (RuntimeException e) {
                if (closed) return;
            }
        }
    }

    // ------------------------------------------------------------------ one connection
    private void serve(Socket s) {
        try (Socket sock = s) {
            sock.setSoTimeout(120_000);
            InputStream in = new BufferedInputStream(sock.getInputStream());
            OutputStream out = sock.getOutputStream();
            handleStream(sock, in, out, null, false);
        } catch (IOException ignored) {
            // client went away
        }
    }

    /** Serves requests on one stream until it closes; tunnelHost is the CONNECT target once inside TLS. */
    private void handleStream(Socket sock, InputStream in, OutputStream out, String tunnelHost, boolean tls) throws IOException {
        while (true) {
            String line = readLine(in);
            if (line == null) return;
            if (line.isEmpty()) continue;
            String[] parts = line.split(" ");
            if (parts.length < 2) { writeSimple(out, 400, "bad request line"); return; }
            String method = parts[0].toUpperCase(Locale.ROOT);
            String target = parts[1];
            Map<String, String> headers = new LinkedHashMap<>();
            String h;
            while ((h = readLine(in)) != null && !h.isEmpty()) {
                int c = h.indexOf(':');
                if (c > 0) headers.put(h.substring(0, c).trim().toLowerCase(Locale.ROOT), h.substring(c + 1).trim());
            }
            if (h == null) return;
            if (method.equals("CONNECT")) {
                out.write("HTTP/1.1 200 Connection Established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
                String host = target.contains(":") ? target.substring(0, target.lastIndexOf(':')) : target;
                byte[] pending = new byte[in.available()];
                int got = pending.length > 0 ? in.read(pending) : 0;
                InputStream consumed = new ByteArrayInputStream(pending, 0, Math.max(got, 0));
                // the client speaks first only after the 200 above: with nothing read ahead, the plain overload (the
                // one every TLS provider has, Robolectric's Conscrypt included) wraps the socket
                SSLSocket ssl = (SSLSocket) (got > 0
                        ? Tls.serverContext().getSocketFactory().createSocket(sock, consumed, true)
                        : Tls.serverContext().getSocketFactory().createSocket(sock, host, sock.getPort(), true));
                ssl.setUseClientMode(false);
                ssl.startHandshake();
                handleStream(ssl, new BufferedInputStream(ssl.getInputStream()), ssl.getOutputStream(), host, true);
                return;
            }
            if ("100-continue".equalsIgnoreCase(headers.get("expect"))) {
                out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
            }
            byte[] body = readBody(in, headers);
            Request req = parseRequest(method, target, headers, body, tunnelHost, tls);
            Response res;
            try {
                res = service.handle(req);
            } catch (RuntimeException e) {
                res = Response.json(500, Json.obj("success", false, "error", String.valueOf(e)));
            }
            boolean close = "close".equalsIgnoreCase(headers.get("connection")) || parts.length > 2 && parts[2].equals("HTTP/1.0");
            try {
                write(out, req, res, close);
            } catch (SocketException e) {
                return;
            }
            if (close) return;
        }
    }

    private static Request parseRequest(String method, String target, Map<String, String> headers, byte[] body, String tunnelHost, boolean tls) {
        String scheme = tls ? "https" : "http";
        String host = null;
        String pathAndQuery = target;
        if (target.startsWith("http://") || target.startsWith("https://")) {
            URI u = URI.create(target.replace(" ", "%20"));
            scheme = u.getScheme();
            host = u.getHost();
            pathAndQuery = (u.getRawPath() == null || u.getRawPath().isEmpty() ? "/" : u.getRawPath())
                + (u.getRawQuery() != null ? "?" + u.getRawQuery() : "");
        }
        if (host == null) host = headers.get("x-stub-original-host"); // the Cronet stand-in's routing header
        if (host == null) host = headers.get("x-original-host");
        if (!tls && headers.containsKey("x-stub-original-scheme")) scheme = headers.get("x-stub-original-scheme");
        if (host == null && tunnelHost != null) host = tunnelHost;
        if (host == null) host = headers.get("host");
        if (host != null && host.startsWith("[")) host = host.substring(1, host.indexOf(']') > 0 ? host.indexOf(']') : host.length());
        else if (host != null && host.contains(":")) host = host.substring(0, host.indexOf(':'));
        // Explicit host prefix: /__host/<host>/<path>
        if (pathAndQuery.startsWith("/__host/")) {
            String rest = pathAndQuery.substring(8);
            int sl = rest.indexOf('/');
            host = sl < 0 ? rest : rest.substring(0, sl);
            pathAndQuery = sl < 0 ? "/" : rest.substring(sl);
        }
        String rawPath = pathAndQuery, rawQuery = null;
        int q = pathAndQuery.indexOf('?');
        if (q >= 0) { rawPath = pathAndQuery.substring(0, q); rawQuery = pathAndQuery.substring(q + 1); }
        int hash = rawPath.indexOf('#');
        if (hash >= 0) rawPath = rawPath.substring(0, hash);
        Map<String, String> query = new LinkedHashMap<>();
        if (rawQuery != null) {
            for (String kv : rawQuery.split("&")) {
                if (kv.isEmpty()) continue;
                int e = kv.indexOf('=');
                String k = decode(e < 0 ? kv : kv.substring(0, e));
                String v = e < 0 ? "" : decode(kv.substring(e + 1));
                query.putIfAbsent(k, v);
            }
        }
        String path;
        try { path = URLDecoder.decode(rawPath.replace("+", "%2B"), StandardCharsets.UTF_8); } catch (IllegalArgumentException e) { path = rawPath; }
        return new Request(method, scheme, host == null ? "" : host.toLowerCase(Locale.ROOT), path, query, headers, body);
    }

    private static String decode(String s) {
        try { return URLDecoder.decode(s, StandardCharsets.UTF_8); } catch (IllegalArgumentException e) { return s; }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1) {
            if (c == '\n') break;
            if (c != '\r') b.write(c);
            if (b.size() > 65536) throw new IOException("line too long");
        }
        if (c == -1 && b.size() == 0) return null;
        return b.toString(StandardCharsets.ISO_8859_1);
    }

    private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
        String te = headers.get("transfer-encoding");
        if (te != null && te.toLowerCase(Locale.ROOT).contains("chunked")) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            while (true) {
                String sizeLine = readLine(in);
                if (sizeLine == null) break;
                int semi = sizeLine.indexOf(';');
                int size = Integer.parseInt((semi >= 0 ? sizeLine.substring(0, semi) : sizeLine).trim(), 16);
                if (size == 0) {
                    String t;
                    while ((t = readLine(in)) != null && !t.isEmpty()) { /* trailers */ }
                    break;
                }
                b.write(in.readNBytes(size));
                readLine(in);
            }
            return b.toByteArray();
        }
        String cl = headers.get("content-length");
        if (cl == null) return new byte[0];
        return in.readNBytes(Integer.parseInt(cl.trim()));
    }

    private static void write(OutputStream out, Request req, Response res, boolean close) throws IOException {
        byte[] body = res.body;
        int status = res.status;
        Map<String, String> hs = new LinkedHashMap<>(res.headers);
        // Range requests on binary bodies (media, APK, images)
        String range = req.headers.get("range");
        if (status == 200 && res.rangeable && range != null && range.startsWith("bytes=") && !range.contains(",")) {
            String spec = range.substring(6).trim();
            int dash = spec.indexOf('-');
            long total = body.length, start, end;
            try {
                if (dash == 0) { start = Math.max(0, total - Long.parseLong(spec.substring(1))); end = total - 1; }
                else {
                    start = Long.parseLong(spec.substring(0, dash));
                    end = dash == spec.length() - 1 ? total - 1 : Math.min(total - 1, Long.parseLong(spec.substring(dash + 1)));
                }
            } catch (NumberFormatException e) { start = 0; end = total - 1; }
            if (start >= total || start > end) {
                status = 416;
                hs.put("Content-Range", "bytes */" + total);
                body = new byte[0];
            } else {
                status = 206;
                hs.put("Content-Range", "bytes " + start + "-" + end + "/" + total);
                byte[] part = new byte[(int) (end - start + 1)];
                System.arraycopy(body, (int) start, part, 0, part.length);
                body = part;
            }
        }
        if (res.rangeable) hs.put("Accept-Ranges", "bytes");
        StringBuilder b = new StringBuilder();
        b.append("HTTP/1.1 ").append(status).append(' ').append(reason(status)).append("\r\n");
        b.append("Content-Type: ").append(res.contentType).append("\r\n");
        b.append("Content-Length: ").append(body.length).append("\r\n");
        b.append("Cache-Control: no-store\r\n");
        for (Map.Entry<String, String> e : hs.entrySet()) b.append(e.getKey()).append(": ").append(e.getValue()).append("\r\n");
        b.append(close ? "Connection: close\r\n" : "Connection: keep-alive\r\n");
        b.append("\r\n");
        out.write(b.toString().getBytes(StandardCharsets.ISO_8859_1));
        if (!req.method.equals("HEAD")) out.write(body);
        out.flush();
    }

    private static void writeSimple(OutputStream out, int status, String msg) throws IOException {
        byte[] body = msg.getBytes(StandardCharsets.UTF_8);
        out.write(("HTTP/1.1 " + status + " " + reason(status) + "\r\nContent-Type: text/plain\r\nContent-Length: " + body.length
            + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
        out.flush();
    }

    static String reason(int status) {
        switch (status) {
            case 200: return "OK";
            case 206: return "Partial Content";
            case 302: return "Found";
            case 400: return "Bad Request";
            case 401: return "Unauthorized";
            case 403: return "Forbidden";
            case 404: return "Not Found";
            case 405: return "Method Not Allowed";
            case 416: return "Range Not Satisfiable";
            case 422: return "Unprocessable Entity";
            default: return status < 400 ? "OK" : "Error";
        }
    }

    /** Runs the stand-in until killed; prints "backend stand-in listening on 127.0.0.1:<port>" and then the port alone. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger(PORT_PROPERTY, 0);
        BackendServer s = start(port);
        System.out.println("backend stand-in listening on 127.0.0.1:" + s.port() + " (data " + s.service.dataDir() + ")");
        System.out.println(s.port());
        System.out.flush();
        Thread.currentThread().join();
    }

    // ------------------------------------------------------------------ request / response
    /** One request as the service sees it: host from the absolute URI, X-Original-Host, the CONNECT target or Host. */
    public static final class Request {
        public final String method, scheme, host, path;
        public final Map<String, String> query, headers;
        public final byte[] body;

        Request(String method, String scheme, String host, String path, Map<String, String> query, Map<String, String> headers, byte[] body) {
            this.method = method; this.scheme = scheme; this.host = host; this.path = path;
            this.query = query; this.headers = headers; this.body = body;
        }

        public String q(String k) { return query.get(k); }

        public String header(String k) { return headers.get(k.toLowerCase(Locale.ROOT)); }

        public String bodyText() { return new String(body, StandardCharsets.UTF_8); }

        /** The body as a JSON object (empty when it is none). */
        public Map<String, Object> jsonBody() { return Json.map(Json.parseOrNull(bodyText())); }
    }

    public static final class Response {
        public final int status;
        public final String contentType;
        public final byte[] body;
        public final Map<String, String> headers = new LinkedHashMap<>();
        boolean rangeable;

        public Response(int status, String contentType, byte[] body) {
            this.status = status; this.contentType = contentType; this.body = body;
        }

        public static Response json(int status, Object value) {
            return new Response(status, "application/json; charset=utf-8", Json.write(value).getBytes(StandardCharsets.UTF_8));
        }

        public static Response json(Object value) { return json(200, value); }

        public static Response text(int status, String contentType, String text) {
            return new Response(status, contentType, text.getBytes(StandardCharsets.UTF_8));
        }

        public static Response bytes(String contentType, byte[] body) {
            Response r = new Response(200, contentType, body);
            r.rangeable = true;
            return r;
        }
    }
}
