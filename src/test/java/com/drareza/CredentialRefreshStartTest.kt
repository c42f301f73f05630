package com.drareza

import android.os.Looper
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The device-status refresh DrareZaApp starts (issues 4 and 7). CredentialRefreshManager is a process
 * singleton that starts once per process, so this class holds one test (each class runs in its own JVM).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = DrareZaApp::class)
class CredentialRefreshStartTest : StartHarness() {
    @Test
    fun deviceStatusRefreshStartsWithTheAppAndARevokedAnswerLogsOut() {
        // The test's own loopback server answers the device status as a server that revoked this device.
        val asked = CopyOnWriteArrayList<String>()
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/status") { ex ->
            asked += ex.requestBody.readBytes().toString(Charsets.UTF_8)
            val bytes = """{"success":true,"data":{"status":"revoked"}}""".toByteArray()
            ex.sendResponseHeaders(200, bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
        server.start()
        try {
            openAtLogin()
            // Behind the check (test code): an activated device, its device status asked at the test's server.
            credentials.saveDeviceKey("a1b2c3d4e5f60718")
            credentials.saveB2CToken("b2c-token")
            credentials.saveCustomDeviceStatusUrl("http://127.0.0.1:${server.address.port}/status")
            // The next tick comes 174 s after the last poll ended, in the foreground.
            var idled = 0L
            while (idled < 400 && asked.none { "\"authorized\"" in it }) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
                idled += 5
                Thread.sleep(100)
            }
            val end = System.currentTimeMillis() + 15_000
            while (System.currentTimeMillis() < end && credentials.getB2CToken() != null) pump(250)
            assertTrue(asked.any { "a1b2c3d4e5f60718" in it && "\"authorized\"" in it })
            // Revoked: CredentialRefreshManager's forced logout cleared the session.
            assertNull(credentials.getB2CToken())
        } finally {
            server.stop(0)
        }
    }
}
