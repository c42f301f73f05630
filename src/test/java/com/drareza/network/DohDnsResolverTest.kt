package com.drareza.network

import java.net.Inet4Address
import java.net.ServerSocket
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.backend.BackendServer

/**
 * DNS resolution of DohDnsResolver: DoH over HTTPS to the resolver IPs (reaching the backend stand-in through
 * the JVM proxy settings it installs, never the real resolvers), and the fall back to system DNS.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class DohDnsResolverTest {
    private val saved = mutableMapOf<String, String?>()

    @Before
    fun saveProxy() {
        for (k in listOf("http.proxyHost", "http.proxyPort", "https.proxyHost", "https.proxyPort", "drareza.stub.host")) {
            saved[k] = System.getProperty(k)
        }
    }

    @After
    fun restoreProxy() {
        saved.forEach { (k, v) -> if (v == null) System.clearProperty(k) else System.setProperty(k, v) }
    }

    @Test
    fun resolvesServiceHostThroughDohProvider() {
        BackendServer.shared().routeAllHere()

        val addresses = DohDnsResolver().resolveBlocking("api.content.example")

        assertTrue(addresses.isNotEmpty())
        assertTrue(addresses.all { it is Inet4Address })
        assertEquals("127.0.0.1", addresses.first().hostAddress)
    }

    @Test
    fun unreachableDohProvidersFallBackToSystemDns() {
        // A loopback port nobody listens on: every DoH provider fails to connect through it.
        val closedPort = ServerSocket(0).use { it.localPort }
        System.setProperty("https.proxyHost", "127.0.0.1")
        System.setProperty("https.proxyPort", closedPort.toString())

        val addresses = DohDnsResolver().resolveBlocking("localhost")

        assertEquals(listOf("127.0.0.1"), addresses.map { it.hostAddress })
    }

    @Test
    fun unresolvableNameGivesEmptyListInsteadOfThrowing() {
        val closedPort = ServerSocket(0).use { it.localPort }
        System.setProperty("https.proxyHost", "127.0.0.1")
        System.setProperty("https.proxyPort", closedPort.toString())

        assertTrue(DohDnsResolver().resolveBlocking("no-such-host.invalid").isEmpty())
    }
}
