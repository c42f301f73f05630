package com.drareza.data.repository

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import app.cache.room.EntityInsertAdapter
import app.parental.ParentalControls
import app.playback.DatabaseHolder
import app.playback.JsonCacheStore
import app.remoteconfig.RemoteConfigHolder
import com.drareza.config.LoginApiConfig
import com.drareza.config.RemoteConfig
import com.drareza.data.api.ChannelSettingsApiService
import com.drareza.data.api.ContentApiService
import com.drareza.data.api.DeviceApiService
import com.drareza.data.local.room.DrareZaRoomDatabase
import com.drareza.network.CronetApiClient
import com.drareza.network.CronetManager
import com.drareza.network.DrareZaMoshi
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.backend.BackendServer

/**
 * Device activation as the login polls it (AuthRepository.pollDeviceStatus): the backend
 * stand-in never activates a device, so nothing is saved and the device stays logged out; the
 * gate's other refusals (banned, expired) come from a loopback server in the test; no test
 * server answers "active".
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DeviceActivationTest {
    private lateinit var db: DrareZaRoomDatabase
    private lateinit var creds: CredentialsManager
    private lateinit var repo: AuthRepository
    private var local: HttpServer? = null
    private val savedConfig = RemoteConfigHolder.config

    @Before
    fun setUp() {
        BackendServer.shared().routeAllHere()
        val app = ApplicationProvider.getApplicationContext<Application>()
        db = EntityInsertAdapter.createDatabase(app).build()
        creds = CredentialsManager(app)
        creds.clearAll()
        RemoteConfigHolder.config = RemoteConfig(loginApi = LoginApiConfig(deviceStatus = "https://api.backend.example/bp_login_api/v9/device/status/"))
        val cronet = CronetManager()
        cronet.initialize(app)
        val tracker = ActivityTracker(creds)
        val client = CronetApiClient(cronet, tracker)
        val devices = DeviceApiService(client, tracker, creds)
        repo = AuthRepository(
            app, creds, devices,
            ContentApiService(client, creds, JsonCacheStore(DatabaseHolder(app), db.getJsonCacheDao())),
            AppMessagesManager(app, devices, creds, DrareZaMoshi.create()),
            ChannelSettingsApiService(client, creds, ParentalControls(app)),
            CoroutineScope(Dispatchers.IO)
        )
    }

    @After
    fun tearDown() {
        local?.stop(0)
        RemoteConfigHolder.config = savedConfig
        db.close()
    }

    private fun answerLocally(json: String) {
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/") { ex ->
            val bytes = json.toByteArray()
            ex.sendResponseHeaders(200, bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
        server.start()
        local = server
        creds.saveCustomDeviceStatusUrl("http://127.0.0.1:${server.address.port}/bp_login_api/v9/device/status/")
    }

    @Test
    fun pendingDeviceStaysLoggedOut() = runBlocking {
        val data = repo.pollDeviceStatus("ACDEFGHJ", "drm-id").getOrThrow()

        assertEquals("pending", data?.status)
        assertFalse(creds.isLoggedIn())
        assertNull(creds.getDeviceKey())
        assertNull(creds.getB2CToken())
    }

    @Test
    fun bannedDeviceSavesNoSession() = runBlocking {
        answerLocally("""{"success":true,"data":{"status":"banned","ban_reason":"abuse","osp_url":"https://osp2.example/","osp_token":"t"}}""")

        val data = repo.pollDeviceStatus("ACDEFGHJ", "drm-id").getOrThrow()

        assertEquals("banned", data?.status)
        assertFalse(creds.isLoggedIn())
        assertNull(creds.getB2CToken())
    }

    @Test
    fun expiredDeviceSavesNoSession() = runBlocking {
        answerLocally("""{"success":true,"data":{"status":"expired","osp_url":"https://osp2.example/"}}""")

        val data = repo.pollDeviceStatus("ACDEFGHJ", "drm-id").getOrThrow()

        assertEquals("expired", data?.status)
        assertFalse(creds.isLoggedIn())
        assertNull(creds.getServerUrl())
    }
}
