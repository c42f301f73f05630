package app.settings2

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import android.view.KeyEvent
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ApplicationProvider
import app.core2.AppComponent
import app.player.ui.ProfileGate
import app.update.UpdateChecker
import com.drareza.DrareZaApp
import com.drareza.MainActivity
import com.drareza.SnapshotApplier
import com.drareza.data.profile.UserProfile
import java.time.Duration
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.backend.BackendServer

/**
 * The forced-update jail from the start: the stand-in's version JSON offers a newer build, the nav
 * host's start check leads to the update route, and Back cannot leave it. The compose rule's effects
 * run on a standard test dispatcher (on the main thread, as the app's own dispatcher does): with the
 * default unconfined one, the jail's navigation would resume on the checker's IO thread, where the
 * NavController refuses to run.
 */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(application = DrareZaApp::class)
class ForcedUpdateStartTest {
    @get:Rule(order = 0) val snapshotApplier = SnapshotApplier()
    @get:Rule(order = 1) val compose = createEmptyComposeRule(StandardTestDispatcher())
    private val app get() = ApplicationProvider.getApplicationContext<DrareZaApp>()

    @After
    fun release() {
        val instance = UpdateChecker::class.java.getDeclaredField("instance").apply { isAccessible = true }
        (instance.get(null) as UpdateChecker?)?.stopPeriodicChecks()
        instance.set(null, null)
        ProfileGate.profileStore = null
        ProfileGate.pinRequiredState.value = false
        ProfileGate.profilesState.value = emptySet<String>()
    }

    private fun until(done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + 30_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
            compose.mainClock.advanceTimeBy(250)
            Thread.sleep(20)
        }
        return done()
    }

    @Test
    fun newerVersionSendsTheStartToTheUpdateRouteAndBackStaysThere() {
        BackendServer.shared().routeAllHere()
        app.getSharedPreferences("drareza_update_prefs", Context.MODE_PRIVATE).edit()
            .putString("custom_version_url", "https://updates.example/version-next.json").commit()
        // Behind the licence check: an active device's values, handed over by the test alone.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718")
        val component = app.generatedComponent() as AppComponent
        component.credentialsManager().apply {
            saveDeviceKey("a1b2c3d4e5f60718")
            saveAccountNumber("7000123")
            saveExpDate((System.currentTimeMillis() / 1000 + 86_400).toString())
            saveAuthTokens("access-token", "refresh-token", 3600L)
        }
        component.profileManager().switchProfile(UserProfile("7000123-01", "Ana"))

        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER)
        val activity = Robolectric.buildActivity(MainActivity::class.java, launcher).setup().get()
        fun route() = activity.navController?.currentDestination?.route
        assertTrue("route ${route()}", until { route() == "update" })
        assertTrue(until { compose.onAllNodesWithText("App Updating").fetchSemanticsNodes().isNotEmpty() })
        val now = SystemClock.uptimeMillis()
        activity.dispatchKeyEvent(KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0))
        activity.dispatchKeyEvent(KeyEvent(now, now, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0))
        repeat(4) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250)); compose.mainClock.advanceTimeBy(250) }
        assertEquals("update", route())
        assertFalse(activity.isFinishing)
    }
}
