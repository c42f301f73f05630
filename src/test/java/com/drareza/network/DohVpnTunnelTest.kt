package com.drareza.network

import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import com.drareza.DrareZaApp
import java.io.File
import java.io.RandomAccessFile
import java.security.KeyStore
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManagerFactory
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowVpnService
import stubs.backend.BackendServer
import stubs.backend.Tls

/**
 * DNS through the Secure DNS tunnel: DohVpnService reads the app's DNS packets from its tun interface (here a file, as
 * DohVpnServiceTest's builder hands it out), resolves A queries through DohDnsResolver (DoH to 1.1.1.1, which the JVM proxy
 * settings send to the backend stand-in) and writes the answer packet back; AAAA queries get an empty answer at once.
 * The TLS of the DoH request is Conscrypt's, as on a device: with Robolectric's Conscrypt as first provider, the JDK's own TLS classes
 * fail to initialise (sun.security.ssl.NamedGroup asks it for EC parameters of binary-field curves: InvalidParameterException ->
 * ExceptionInInitializerError), an Error that passes DohDnsResolver's and DohVpnService's catch (Exception) and ends the tunnel
 * worker without an answer.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = DrareZaApp::class, shadows = [DohVpnServiceTest.ShadowVpnBuilder::class])
class DohVpnTunnelTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun backend() {
            BackendServer.shared().routeAllHere()
        }
    }

    private var service: ServiceController<DohVpnService>? = null
    private var savedFactory: SSLSocketFactory? = null

    @Before
    fun conscryptTrustsTheStandIn() {
        savedFactory = HttpsURLConnection.getDefaultSSLSocketFactory()
        val store = KeyStore.getInstance("PKCS12").apply { Tls.keystore().inputStream().use { load(it, "standin".toCharArray()) } }
        val tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).apply { init(store) }
        val tls = SSLContext.getInstance("TLS").apply { init(null, tmf.trustManagers, null) }
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.socketFactory)
    }

    @After
    fun tearDown() {
        HttpsURLConnection.setDefaultSSLSocketFactory(savedFactory)
        service?.destroy()
        ShadowVpnService.reset()
        DohVpnServiceTest.ShadowVpnBuilder.tun = null
        DohVpnServiceTest.ShadowVpnBuilder.config.clear()
    }

    /** An IPv4/UDP DNS query from this app (10.215.173.2:40000) to the VPN's DNS address, as the tun interface hands it over. */
    private fun dnsQuery(id: Int, host: String, qtype: Int): ByteArray {
        val dns = java.io.ByteArrayOutputStream()
        dns.write(byteArrayOf((id shr 8).toByte(), id.toByte(), 0x01, 0x00, 0, 1, 0, 0, 0, 0, 0, 0))
        for (label in host.split('.')) { dns.write(label.length); dns.write(label.toByteArray()) }
        dns.write(byteArrayOf(0, 0, qtype.toByte(), 0, 1))
        val payload = dns.toByteArray()
        val udpLen = 8 + payload.size
        val total = 20 + udpLen
        return byteArrayOf(
            0x45, 0, (total shr 8).toByte(), total.toByte(), 0, 0, 0x40, 0, 64, 17, 0, 0,
            10, 215.toByte(), 173.toByte(), 2, 10, 215.toByte(), 173.toByte(), 1,
            (40000 shr 8).toByte(), 40000.toByte(), 0, 53, (udpLen shr 8).toByte(), udpLen.toByte(), 0, 0,
        ) + payload
    }

    /** Waits until the tun file holds more than [from] bytes and returns the packet the service wrote there. */
    private fun answerAfter(tun: File, from: Long): ByteArray {
        val end = System.currentTimeMillis() + 30_000
        while (tun.length() <= from && System.currentTimeMillis() < end) Thread.sleep(50)
        Thread.sleep(100)
        return RandomAccessFile(tun, "r").use { f -> ByteArray((f.length() - from).toInt()).also { f.seek(from); f.readFully(it) } }
    }

    @Test
    fun dnsQueriesThroughTheTunnelAreAnsweredByDohOnTheStandIn() {
        val app = ApplicationProvider.getApplicationContext<DrareZaApp>()
        val tun = File.createTempFile("tun", ".bin").apply { deleteOnExit() }
        val query = dnsQuery(0x1234, "api.backend.example", 1)
        tun.writeBytes(query)
        DohVpnServiceTest.ShadowVpnBuilder.tun = tun
        service = Robolectric.buildService(DohVpnService::class.java, Intent(app, DohVpnService::class.java)).create().startCommand(0, 1)
        assertTrue(DohVpnService.isActive())

        // An A query: resolved through DoH (the stand-in at 1.1.1.1 answers its hosts with its own address), sent back to the asker.
        val answer = answerAfter(tun, query.size.toLong())
        assertEquals(17, answer[9].toInt())
        assertEquals(listOf(10, 215, 173, 1, 10, 215, 173, 2), (12 until 20).map { answer[it].toInt() and 0xFF })
        assertEquals(40000, ((answer[22].toInt() and 0xFF) shl 8) or (answer[23].toInt() and 0xFF))
        val dns = answer.copyOfRange(28, answer.size)
        assertEquals(0x1234, ((dns[0].toInt() and 0xFF) shl 8) or (dns[1].toInt() and 0xFF))
        assertEquals(0x81, dns[2].toInt() and 0xFF)
        assertEquals(1, dns[7].toInt())
        assertEquals(listOf(127, 0, 0, 1), dns.copyOfRange(dns.size - 4, dns.size).map { it.toInt() and 0xFF })

        // An AAAA query is answered at once with no address (the app is IPv4-only).
        val before = tun.length()
        val query6 = dnsQuery(0x2345, "api.backend.example", 28)
        RandomAccessFile(tun, "rw").use { it.seek(before); it.write(query6) }
        val empty = answerAfter(tun, before + query6.size)
        val dns6 = empty.copyOfRange(28, empty.size)
        assertEquals(0x2345, ((dns6[0].toInt() and 0xFF) shl 8) or (dns6[1].toInt() and 0xFF))
        assertEquals(0, dns6[7].toInt())
        assertTrue(DohVpnService.isActive())
    }
}
