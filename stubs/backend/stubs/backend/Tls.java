// Backend stand-in: a self-signed certificate made at run time with the JDK's keytool, for HTTPS through the stand-in proxy (CONNECT), and an SSLContext that trusts it.
package stubs.backend;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public final class Tls {
    private Tls() { }

    static final char[] PASS = "standin".toCharArray();
    private static File keystoreFile;
    private static SSLContext server;
    private static SSLContext client;

    /** The names the certificate covers: every host the app names, its fixed IPs and loopback. */
    static final String[] HOSTS = {
        "config.example", "remote-config.example", "dns-bootstrap.example", "catalog.example", "catalog-api.example",
        "catalog-cdn.example", "cdn.example", "api.content.example", "backend.example", "api.backend.example",
        "api.service.example", "service.example", "payments.example", "profile-cache.example", "media-api.example",
        "media-origin.example", "stream.example", "img.example", "epg.example", "updates.example", "acs.example",
        "osp1.example", "osp2.example", "media-host.example", "resolve-check.example", "localhost", "*.example",
    };
    static final String[] IPS = {"127.0.0.1", "1.1.1.1", "8.8.8.8", "8.8.4.4", "203.0.113.1"};

    /** The PKCS12 key store (alias "standin", password "standin") holding the key and certificate; made once per process. */
    public static synchronized File keystore() {
        if (keystoreFile != null) return keystoreFile;
        try {
            File dir = Files.createTempDirectory("backend-standin-tls").toFile();
            dir.deleteOnExit();
            File ks = new File(dir, "standin.p12");
            StringBuilder san = new StringBuilder("SAN=");
            for (String h : HOSTS) san.append("dns:").append(h).append(',');
            for (String ip : IPS) san.append("ip:").append(ip).append(',');
            san.setLength(san.length() - 1);
            String keytool = new File(System.getProperty("java.home"), "bin/keytool").getPath();
            List<String> cmd = new ArrayList<>(List.of(keytool, "-genkeypair", "-alias", "standin", "-keyalg", "RSA",
                "-keysize", "2048", "-validity", "3650", "-dname", "CN=backend stand-in", "-ext", san.toString(),
                "-keystore", ks.getPath(), "-storetype", "PKCS12", "-storepass", new String(PASS),
                "-keypass", new String(PASS), "-noprompt"));
            Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
            String out = new String(p.getInputStream().readAllBytes());
            if (!p.waitFor(60, TimeUnit.SECONDS) || p.exitValue() != 0 || !ks.exists())
                throw new IllegalStateException("keytool failed: " + out);
            ks.deleteOnExit();
            keystoreFile = ks;
            return ks;
        } catch (Exception e) {
            throw new IllegalStateException("cannot make the stand-in certificate", e);
        }
    }

    private static KeyStore load() throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore())) { ks.load(in, PASS); }
        return ks;
    }

    /** Server side of the intercepted TLS connections. */
    public static synchronized SSLContext serverContext() {
        if (server != null) return server;
        try {
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(load(), PASS);
            SSLContext c = SSLContext.getInstance("TLS");
            c.init(kmf.getKeyManagers(), null, null);
            server = c;
            return c;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A client context that trusts the stand-in certificate (and nothing else). */
    public static synchronized SSLContext clientContext() {
        if (client != null) return client;
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(load());
            SSLContext c = SSLContext.getInstance("TLS");
            c.init(null, tmf.getTrustManagers(), null);
            client = c;
            return c;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Makes the stand-in certificate the JVM's default trust (SSLContext default and HttpsURLConnection). */
    public static void installClientTrust() {
        SSLContext c = clientContext();
        SSLContext.setDefault(c);
        HttpsURLConnection.setDefaultSSLSocketFactory(c.getSocketFactory());
    }
}
