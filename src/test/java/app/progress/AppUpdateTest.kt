package app.progress

import android.app.Application
import android.content.Context
import android.os.Environment
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ApplicationProvider
import app.cache.room.EntityInsertAdapter
import app.playback.DatabaseHolder
import app.playback.JsonCacheStore
import app.update.UpdateChecker
import app.update2.UpdateScreens
import com.drareza.SnapshotApplier
import com.drareza.data.repository.ActivityTracker
import com.drareza.data.repository.CredentialsManager
import com.drareza.network.CronetApiClient
import com.drareza.network.CronetManager
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.backend.BackendServer

/**
 * App update on the backend stand-in: the check reads the stand-in's next-version JSON, the
 * pending update is kept, and the update screen's view model downloads the APK into the
 * downloads folder and hands it to the system (the unknown-sources settings first, as a device
 * that may not install yet does); the update screen shows the install step.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AppUpdateTest {
    @get:Rule(order = 0) val snapshotApplier = SnapshotApplier()
    @get:Rule(order = 1) val compose = createEmptyComposeRule()
    private lateinit var app: Application

    @Before
    fun setUp() {
        BackendServer.shared().routeAllHere()
        app = ApplicationProvider.getApplicationContext()
        CronetManager.getInstance().initialize(app)
        app.getSharedPreferences("drareza_update_prefs", Context.MODE_PRIVATE).edit().clear()
            .putString("custom_version_url", "https://updates.example/version-next.json").commit()
    }

    @Test
    fun checkDownloadToDownloadsAndHandOverToTheInstaller() {
        val checker = UpdateChecker.getInstance(app)
        val info = runBlocking { checker.checkForUpdate() }
        assertNotNull("version JSON not read", info)
        assertTrue(info!!.available)
        // What the start's update check keeps for the update route (UpdateChecker.savePendingUpdate).
        app.getSharedPreferences("drareza_update_prefs", Context.MODE_PRIVATE).edit()
            .putBoolean("update_available", true)
            .putInt("update_version", info.versionCode)
            .putString("update_version_name", info.releaseNotes)
            .putString("update_url", info.downloadUrl)
            .putString("update_url_fallback", info.versionName)
            .putString("update_changelog", info.hash)
            .commit()
        checker.loadPendingUpdate()

        val credentials = CredentialsManager(app)
        val database = EntityInsertAdapter.createDatabase(app).allowMainThreadQueries().build()
        val client = CronetApiClient(CronetManager.getInstance(), ActivityTracker(credentials), JsonCacheStore(DatabaseHolder(app), database.getJsonCacheDao()))
        val vm = UpdateViewModel(app, client)

        val end = System.currentTimeMillis() + 30_000
        while (System.currentTimeMillis() < end && vm.uiState.value.state !is LoadingState && vm.uiState.value.state !is UpdateError) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        val state = vm.uiState.value
        assertTrue(state.toString(), state.state is LoadingState)
        assertEquals(100, state.downloadProgress)
        val apk = File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "DrareZa_update.apk")
        assertTrue(apk.exists() && apk.length() > 0)
        // Installs from unknown sources are not allowed yet: the system settings page opens first.
        // The hand-over is posted after the last progress step: let the main looper reach it.
        var intent = shadowOf(app).nextStartedActivity
        val handOver = System.currentTimeMillis() + 10_000
        while (intent == null && System.currentTimeMillis() < handOver) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
            intent = shadowOf(app).nextStartedActivity
        }
        assertEquals("android.settings.MANAGE_UNKNOWN_APP_SOURCES", intent?.action)

        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent { UpdateScreens.updateScreen(vm) }
        compose.waitForIdle()
        compose.onNodeWithText("App Updating").assertExists()
        compose.onNodeWithText("Installing update...").assertExists()
    }
}
