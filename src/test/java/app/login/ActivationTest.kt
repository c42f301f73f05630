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
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.backend.BackendServer

/**
 * Device activation (route login) through AuthViewModel, AuthRepository and DeviceApiService against
 * the backend stand-in, which never activates a device: the screen's state stays waiting.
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

    private fun viewModel(): AuthViewModel {
        val app = ApplicationProvider.getApplicationContext<Application>()
        // A TV has an ANDROID_ID; the device key is derived from it where MediaDrm is missing.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718")
        val credentials = CredentialsManager(app)
        val cronet = CronetManager.getInstance()
        cronet.initialize(app)
        val tracker = ActivityTracker(credentials)
        val database = EntityInsertAdapter.createDatabase(app).allowMainThreadQueries().build()
        val jsonCache = JsonCacheStore(DatabaseHolder(app), database.getJsonCacheDao())
        val client = CronetApiClient(cronet, tracker, jsonCache)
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
}
