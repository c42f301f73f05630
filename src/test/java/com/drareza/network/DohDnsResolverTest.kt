package com.drareza.network

import java.io.File
import java.net.ServerSocket
import java.net.Socket
import java.nio.file.Files
import java.security.KeyStore
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManagerFactory
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * DNS resolution of DohDnsResolver: DoH over HTTPS to the resolver IPs, reached through the JVM proxy settings
 * (a loopback HTTPS proxy started here, never the real resolvers), provider fallback and the fall back to system DNS.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class DohDnsResolverTest {
    private val saved = mutableMapOf<String, String?>()
    private var savedFactory: SSLSocketFactory? = null
    private var proxy: ServerSocket? = null
    private val seenHosts = mutableListOf<String>()

    @Before
    fun saveProxy() {
        for (k in listOf("http.proxyHost", "http.proxyPort", "https.proxyHost", "https.proxyPort")) saved[k] = System.getProperty(k)
        savedFactory = HttpsURLConnection.getDefaultSSLSocketFactory()
    }

    @After
    fun restoreProxy() {
        saved.forEach { (k, v) -> if (v == null) System.clearProperty(k) else System.setProperty(k, v) }
        HttpsURLConnection.setDefaultSSLSocketFactory(savedFactory)
        proxy?.close()
    }

    /** A one-request-per-tunnel HTTPS proxy on loopback: CONNECT, TLS with a certificate for the resolver IPs, then [answer]. */
    private fun startProxy(answer: (host: String, path: String) -> Pair<Int, String>) {
        val dir = Files.createTempDirectory("doh").toFile()
        val ks = File(dir, "ks.p12")
        val keytool = File(System.getProperty("java.home"), "bin/keytool").path
        val p = ProcessBuilder(
            keytool, "-genkeypair", "-alias", "doh", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=doh-test",
            "-ext", "SAN=IP:1.1.1.1,IP:8.8.8.8,IP:8.8.4.4", "-validity", "2", "-storetype", "PKCS12",
            "-keystore", ks.path, "-storepass", "changeit", "-keypass", "changeit",
        ).redirectErrorStream(true).start()
        p.inputStream.readBytes()
        check(p.waitFor() == 0)
        val store = KeyStore.getInstance("PKCS12").apply { ks.inputStream().use { load(it, "changeit".toCharArray()) } }
        val server = SSLContext.getInstance("TLS").apply {
            val kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(store, "changeit".toCharArray()) }
            init(kmf.keyManagers, null, null)
        }
        val client = SSLContext.getInstance("TLS").apply {
            val tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).apply { init(store) }
            init(null, tmf.trustManagers, null)
        }
        HttpsURLConnection.setDefaultSSLSocketFactory(client.socketFactory)
        val ss = ServerSocket(0, 8, java.net.InetAddress.getLoopbackAddress())
        proxy = ss
        System.setProperty("https.proxyHost", "127.0.0.1")
        System.setProperty("https.proxyPort", ss.localPort.toString())
        Thread {
            while (!ss.isClosed) {
                val sock = try { ss.accept() } catch (e: Exception) { break }
                Thread { serve(sock, server, answer) }.start()
            }
        }.apply { isDaemon = true }.start()
    }

    private fun serve(sock: Socket, server: SSLContext, answer: (String, String) -> Pair<Int, String>) {
        sock.use {
            val head = readHead(sock.getInputStream())
            val target = head.first().split(" ")[1]
            val host = target.substringBefore(':')
            synchronized(seenHosts) { seenHosts.add(host) }
            sock.getOutputStream().apply { write("HTTP/1.1 200 Connection Established\r\n\r\n".toByteArray()); flush() }
            val ssl = server.socketFactory.createSocket(sock, host, 443, true) as SSLSocket
            ssl.useClientMode = false
            ssl.use {
                val request = readHead(ssl.inputStream)
                val (status, body) = answer(host, request.first().split(" ")[1])
                val bytes = body.toByteArray()
                ssl.outputStream.write(
                    ("HTTP/1.1 $status X\r\nContent-Type: application/dns-json\r\nContent-Length: ${bytes.size}\r\n" +
                        "Connection: close\r\n\r\n").toByteArray() + bytes,
                )
                ssl.outputStream.flush()
            }
        }
    }

    private fun readHead(input: java.io.InputStream): List<String> {
        val lines = mutableListOf<String>()
        val sb = StringBuilder()
        while (true) {
            val c = input.read()
            if (c < 0) break
            if (c == '\n'.code) {
                val line = sb.toString().trimEnd('\r')
                sb.setLength(0)
                if (line.isEmpty()) break
                lines.add(line)
            } else sb.append(c.toChar())
        }
        return lines
    }

    @Test
    fun resolvesThroughDohProviderUsingOnlyIpv4AnswerData() {
        startProxy { _, path ->
            assertTrue(path.contains("name=api.backend.example"))
            200 to """{"Status":0,"Answer":[{"type":5,"data":"edge.example."},{"type":1,"data":"192.0.2.7"}]}"""
        }

        val addresses = DohDnsResolver().resolveBlocking("api.backend.example")

        assertEquals(listOf("192.0.2.7"), addresses.map { it.hostAddress })
        assertEquals(listOf("1.1.1.1"), seenHosts)
    }

    @Test
    fun failingFirstProviderPassesToTheNext() {
        startProxy { host, _ ->
            if (host == "1.1.1.1") 503 to "{}" else 200 to """{"Status":0,"Answer":[{"type":1,"data":"192.0.2.9"}]}"""
        }

        val addresses = DohDnsResolver().resolveBlocking("api.backend.example")

        assertEquals(listOf("192.0.2.9"), addresses.map { it.hostAddress })
        assertEquals(listOf("1.1.1.1", "8.8.8.8"), seenHosts)
    }

    @Test
    fun unreachableDohProvidersFallBackToSystemDns() {
        // A loopback port nobody listens on: every DoH provider fails to connect through it.
        val closedPort = ServerSocket(0).use { it.localPort }
        System.setProperty("https.proxyHost", "127.0.0.1")
        System.setProperty("https.proxyPort", closedPort.toString())

        assertEquals(listOf("127.0.0.1"), DohDnsResolver().resolveBlocking("localhost").map { it.hostAddress })
    }
}
