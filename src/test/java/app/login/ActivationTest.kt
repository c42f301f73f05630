package app.login

import android.app.Application
import android.os.Looper
import android.provider.Settings
import androidx.test.core.app.ApplicationProvider
import app.cache.room.EntityInsertAdapter
import app.parental.ParentalControls
import app.playback.DatabaseHolder
import app.playback.JsonCacheStore
import app.remoteconfig.RemoteConfigManager
import com.drareza.data.api.ChannelSettingsApiService
import com.drareza.data.api.ContentApiService
import com.drareza.data.api.DeviceApiService
import com.drareza.data.repository.ActivityTracker
import com.drareza.data.repository.AppMessagesManager
import com.drareza.data.repository.AuthRepository
import com.drareza.data.repository.CredentialsManager
import com.drareza.network.CronetApiClient
import com.drareza.network.CronetManager
import com.drareza.network.DrareZaMoshi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.backend.BackendServer

/**
 * Device activation (route login) through AuthViewModel, AuthRepository and DeviceApiService against
 * the backend stand-in, which never activates a device: the screen's state stays waiting. The banned
 * and expired screens are shown from the start in RestrictedStartTest.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ActivationTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun startBackend() {
            BackendServer.shared().routeAllHere()
        }
    }

    private lateinit var client: CronetApiClient

    private fun viewModel(prepare: (CredentialsManager) -> Unit = {}): AuthViewModel {
        val app = ApplicationProvider.getApplicationContext<Application>()
        // A TV has an ANDROID_ID; the device key is derived from it where MediaDrm is missing.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718")
        val credentials = CredentialsManager(app)
        val cronet = CronetManager.getInstance()
        cronet.initialize(app)
        val tracker = ActivityTracker(credentials)
        val database = EntityInsertAdapter.createDatabase(app).allowMainThreadQueries().build()
        val jsonCache = JsonCacheStore(DatabaseHolder(app), database.getJsonCacheDao())
        client = CronetApiClient(cronet, tracker, jsonCache)
        // The remote config load DrareZaApp starts: it names the device-status endpoint.
        runBlocking { RemoteConfigManager(app, client, DrareZaMoshi.create(), database.getRemoteConfigDao()).fetchRemoteConfig() }
        val devices = DeviceApiService(client, tracker, credentials)
        val auth = AuthRepository(
            app,
            credentials,
            devices,
            ContentApiService(client, credentials, jsonCache),
            AppMessagesManager(app, devices, credentials, DrareZaMoshi.create()),
            ChannelSettingsApiService(client, credentials, ParentalControls(app)),
            CoroutineScope(SupervisorJob()),
        )
        prepare(credentials)
        return AuthViewModel(auth, credentials, app)
    }

    /** Runs the main looper until [done] holds (the polls run on IO and post back to main). */
    private fun awaitState(vm: AuthViewModel, done: (LoginUiState) -> Boolean): LoginUiState {
        val end = System.currentTimeMillis() + 30_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done(vm.uiState.value)) return vm.uiState.value
            Thread.sleep(50)
        }
        return vm.uiState.value
    }

    @Test
    fun unactivatedDeviceStaysWaitingForActivation() {
        val vm = viewModel()

        val state = awaitState(vm) { it.serverStatus.startsWith("Server:") }

        assertNotEquals(state.toString(), LoginUiState().deviceKey, state.deviceKey)
        assertEquals(state.toString(), "Waiting for activation...", state.statusMessage)
        assertFalse(state.isActivated)
        assertFalse(state.isBanned || state.isExpired)
    }

    /**
     * A device-status answer made by test code alone (the stand-in never bans nor expires a device): a
     * loopback server of this test, named as the account's pinned device-status URL of a saved session.
     */
    private fun withStatusAnswer(data: String, body: (CredentialsManager) -> Unit) {
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/") { ex ->
            ex.requestBody.readBytes()
            val out = """{"success":true,"message":"ok","data":$data}""".toByteArray()
            ex.responseHeaders.add("Content-Type", "application/json")
            ex.sendResponseHeaders(200, out.size.toLong())
            ex.responseBody.use { it.write(out) }
        }
        server.start()
        try {
            body(CredentialsManager(ApplicationProvider.getApplicationContext<Application>()).also {
                it.saveDeviceKey("a1b2c3d4e5f60718")
                it.saveAuthTokens("access-token", "refresh-token", 3600L)
                it.saveCustomDeviceStatusUrl("http://127.0.0.1:${server.address.port}/bp_login_api/v9/device/status/")
            })
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun relinkAnswerEndsTheReturningSessionAndKeepsPolling() = withStatusAnswer(
        """{"device_key":"a1b2c3d4e5f60718","status":"relink_required"}""",
    ) {
        val vm = viewModel()
        assertTrue(vm.uiState.value.isReturningSession)
        val state = awaitState(vm) { it.serverStatus.startsWith("Server: OK (relink_required") }

        assertFalse(state.toString(), state.isReturningSession || state.isActivated)
        assertEquals("Waiting for activation...", state.statusMessage)
        assertTrue(state.isPolling)
    }

    @Test
    fun activationPollingEndsAtItsHundredthPoll() {
        val vm = viewModel()
        // 99 polls already made: the next one is the last.
        vm.attempts = 99
        val end = System.currentTimeMillis() + 30_000
        while (System.currentTimeMillis() < end && !vm.uiState.value.isTimedOut) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            Thread.sleep(20)
        }

        val state = vm.uiState.value
        assertTrue(state.toString(), state.isTimedOut)
        assertEquals(100, vm.attempts)
        assertEquals("Activation timed out. Tap to retry.", state.statusMessage)
    }
}
