package com.drareza.data.repository

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.drareza.network.CronetManager
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.backend.BackendServer

/**
 * The 174 s credential refresh (device status heartbeat) as CredentialRefreshManager decides on
 * the answer: the backend stand-in's "pending" starts the confirmation watch, a relink/revoke
 * logs the device out, a failed answer changes nothing. The device begins activated (values
 * handed in by the test); the refusals come from a loopback server in the test, which never
 * answers "active".
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CredentialRefreshTest {
    private lateinit var server: HttpServer
    private lateinit var creds: CredentialsManager
    @Volatile private var answer: String = "{}"
    @Volatile private var lastBody: String = ""
    private val manager = CredentialRefreshManager.getInstance()

    @Before
    fun setUp() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/bp_login_api/v9/device/status/") { ex ->
            lastBody = ex.requestBody.readBytes().toString(Charsets.UTF_8)
            val bytes = answer.toByteArray()
            ex.responseHeaders.add("Content-Type", "application/json")
            ex.sendResponseHeaders(200, bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
        server.start()
        CronetManager.getInstance().initialize(app)
        creds = CredentialsManager(app)
        creds.clearAll()
        creds.saveDeviceKey("ACDEFGHJ")
        creds.saveB2CToken("old-token")
        creds.saveStreamBaseUrl("https://osp2.example/")
        creds.saveAuthTokens("a1-old", "r1-old", 172800L)
        creds.saveCustomDeviceStatusUrl("http://127.0.0.1:${server.address.port}/bp_login_api/v9/device/status/")
        manager.credentialsManager = creds
    }

    @After
    fun tearDown() {
        manager.clearAllCredentials()
        server.stop(0)
    }

    private fun refresh() = runBlocking { manager.refreshCredentialsViaCronet("ACDEFGHJ", "drm") }

    @Test
    fun pendingAnswerFromTheStandInStartsTheConfirmationWatch() {
        // The backend stand-in never confirms a device: a device that holds a session (values
        // handed in above) hears "pending" and keeps its session during the 120 s watch.
        BackendServer.shared().routeAllHere()
        creds.saveCustomDeviceStatusUrl("https://api.backend.example/bp_login_api/v9/device/status/")

        assertEquals(CredentialRefreshManager.RefreshResult.PENDING_AUTHORIZED, refresh())

        assertTrue(creds.isLoggedIn())
        assertEquals("old-token", creds.getB2CToken())
    }

    @Test
    fun relinkRequiredLogsTheDeviceOut() {
        answer = """{"success":true,"data":{"status":"relink_required"}}"""

        assertEquals(CredentialRefreshManager.RefreshResult.PENDING_NOT_AUTHORIZED, refresh())

        assertFalse(creds.isLoggedIn())
        assertNull(creds.getB2CToken())
        assertTrue(manager.forcedLogout.value > 0L)
    }

    @Test
    fun failedAnswerChangesNothing() {
        answer = """{"success":false,"message":"busy"}"""

        assertEquals(CredentialRefreshManager.RefreshResult.FAILED, refresh())

        assertEquals("old-token", creds.getB2CToken())
        assertTrue(creds.isLoggedIn())
    }
}
