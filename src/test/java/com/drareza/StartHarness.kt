package com.drareza

import android.content.Intent
import android.os.Looper
import android.provider.Settings
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.navigation.NavHostController
import androidx.test.core.app.ApplicationProvider
import app.core2.AppComponent
import app.player.ui.ProfileGate
import app.update.UpdateChecker
import com.drareza.data.repository.CredentialsManager
import java.time.Duration
import org.junit.After
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Rule
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubs.backend.BackendServer

/**
 * What the start tests share: the backend stand-in, MainActivity opened as the TV opens it, and a
 * pump that lets the main looper and the compose rule's clock run while background work reaches
 * the stand-in.
 */
abstract class StartHarness {
    companion object {
        @JvmStatic
        @BeforeClass
        fun startBackend() {
            BackendServer.shared().routeAllHere()
        }
    }

    @get:Rule(order = 0) val snapshotApplier = SnapshotApplier()
    @get:Rule(order = 1)
    val compose = createEmptyComposeRule()

    /**
     * UpdateChecker is a process singleton made with the first test's context: each start test gets
     * its own (a pending update another test left would send the start to the update screen).
     */
    @Before
    fun freshUpdateChecker() {
        val field = UpdateChecker::class.java.getDeclaredField("instance").apply { isAccessible = true }
        (field.get(null) as UpdateChecker?)?.stopPeriodicChecks()
        field.set(null, null)
    }

    /** The nav host hydrates ProfileGate's statics from this test's app: they go back to their start values. */
    @After
    fun releaseProfileGate() {
        ProfileGate.profileStore = null
        ProfileGate.pinRequiredState.value = false
        ProfileGate.profilesState.value = emptySet<String>()
    }

    val app: DrareZaApp get() = ApplicationProvider.getApplicationContext()
    val component: AppComponent get() = app.generatedComponent() as AppComponent
    val credentials: CredentialsManager get() = component.credentialsManager()

    fun pump(millis: Long) {
        repeat((millis / 250).toInt().coerceAtLeast(1)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
            compose.mainClock.advanceTimeBy(250)
            Thread.sleep(20)
        }
    }

    /** MainActivity from [intent] (the launcher's by default), on a TV with an ANDROID_ID. */
    fun open(
        intent: Intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER),
    ): ActivityController<MainActivity> {
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718")
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup()
    }

    fun route(activity: MainActivity): String? = activity.navController?.currentDestination?.route

    fun awaitRoute(activity: MainActivity, timeoutMs: Long = 60_000, test: (String?) -> Boolean): String? {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end && !test(route(activity))) pump(250)
        return route(activity)
    }

    /** The unactivated TV's start ends on the activation screen (route login): the tests begin there. */
    fun openAtLogin(intent: Intent? = null): Pair<ActivityController<MainActivity>, NavHostController> {
        val controller = if (intent == null) open() else open(intent)
        val activity = controller.get()
        check(awaitRoute(activity, 90_000) { it == "login" } == "login") { "start did not reach login: ${route(activity)}" }
        return controller to activity.navController!!
    }

    fun shown(text: String): Boolean =
        compose.onAllNodesWithText(text, substring = true, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()

    fun reports(kind: String): List<Map<String, Any?>> =
        BackendServer.shared().service().reports().filter { it["kind"] == kind }
}
