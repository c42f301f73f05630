package app.browse

import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.KeyEvent
import android.provider.Settings
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasText as showsText
import androidx.compose.ui.test.isFocused
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ApplicationProvider
import app.core2.AppComponent
import com.drareza.DrareZaApp
import com.drareza.MainActivity
import java.time.Duration
import org.junit.Assert.assertEquals
import app.player.ui.ProfileGate
import app.update.UpdateChecker
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * Test support (not a test): DrareZaApp + MainActivity opened from the launcher on the backend
 * stand-in; at the activation screen the test hands CredentialsManager an active device's values
 * (test code only) and goes on behind the check. The compose rule's clock advances with the main
 * looper.
 */
class AppStart(private val compose: ComposeTestRule) {
    lateinit var activity: MainActivity
    /** The activity's lifecycle (pause/resume, destroy), as the TV drives it. */
    lateinit var controller: ActivityController<MainActivity>

    /**
     * Advances the main looper and the compose clock by [millis], 100 ms a step. The app's API
     * requests run on real threads while their timeouts (withTimeout on the main dispatcher) count
     * looper time: each step first lets the requests in flight end (up to 5 s), so a busy machine
     * can't time a request out after a tenth of its timeout.
     */
    fun pump(millis: Long) {
        val requests = (ApplicationProvider.getApplicationContext<DrareZaApp>().generatedComponent() as AppComponent)
            .cronetApiClient.get().executorQueueDepth
        repeat((millis / 100).toInt().coerceAtLeast(1)) {
            val end = System.currentTimeMillis() + 5_000
            while (requests.get() > 0 && System.currentTimeMillis() < end) Thread.sleep(1)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            compose.mainClock.advanceTimeBy(100)
            Thread.sleep(10)
        }
    }

    fun hasText(text: String) = compose.onAllNodesWithText(text, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()

    fun awaitText(text: String, timeoutMs: Long = 20_000) {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            if (hasText(text)) return
            pump(200)
        }
        throw AssertionError("timed out waiting for \"$text\"")
    }

    fun route(): String? = activity.navController?.currentDestination?.route

    fun awaitRoute(route: String, timeoutMs: Long = 10_000) {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end && route() != route) pump(200)
    }

    /** Navigates as the app's own callbacks do (on the nav controller), then lets the UI settle a little. */
    fun navigate(route: String) {
        activity.navController!!.navigate(route)
        pump(500)
    }

    fun back() {
        activity.onBackPressedDispatcher.onBackPressed()
        pump(1_000)
    }

    /** A remote key pressed and released on the activity. */
    fun press(code: Int) {
        val now = SystemClock.uptimeMillis()
        activity.dispatchKeyEvent(KeyEvent(now, now, KeyEvent.ACTION_DOWN, code, 0))
        activity.dispatchKeyEvent(KeyEvent(now, now, KeyEvent.ACTION_UP, code, 0))
        pump(500)
    }

    private fun focusableWith(text: String) = compose.onAllNodes(
        SemanticsMatcher.keyIsDefined(SemanticsActions.RequestFocus) and (showsText(text) or hasAnyDescendant(showsText(text))),
        useUnmergedTree = true,
    ).fetchSemanticsNodes()

    /** Puts the focus on the topmost focusable element showing [text], as the remote's arrows would. */
    fun focusOn(text: String) {
        val node = focusableWith(text).minWithOrNull(compareBy({ it.boundsInRoot.top }, { it.boundsInRoot.width * it.boundsInRoot.height }))
            ?: throw AssertionError("nothing focusable shows \"$text\"")
        node.config[SemanticsActions.RequestFocus].action!!.invoke()
        pump(300)
    }

    /** Waits until the focused element shows [text]. */
    fun awaitFocus(text: String, timeoutMs: Long = 15_000) {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            if (compose.onAllNodes(isFocused() and (showsText(text) or hasAnyDescendant(showsText(text))), useUnmergedTree = true)
                    .fetchSemanticsNodes().isNotEmpty()) return
            pump(200)
        }
        val focused = compose.onAllNodes(isFocused(), useUnmergedTree = true).fetchSemanticsNodes().map { n ->
            (listOf(n) + n.children.flatMap { c -> listOf(c) + c.children }).flatMap { it.config.getOrNull(SemanticsProperties.Text).orEmpty() }.joinToString("/")
        }
        throw AssertionError("\"$text\" never took focus (focused: $focused)")
    }

    /**
     * UpdateChecker is a process singleton (a pending update another test left would send the start
     * to the update screen): each opening gets a fresh one, as the start tests do.
     */
    private fun freshUpdateChecker() {
        val field = UpdateChecker::class.java.getDeclaredField("instance").apply { isAccessible = true }
        (field.get(null) as UpdateChecker?)?.stopPeriodicChecks()
        field.set(null, null)
    }

    /** The nav host hydrates ProfileGate's statics from this test's app: call from @After. */
    fun release() {
        ProfileGate.profileStore = null
        ProfileGate.onPinSuccess = null
        ProfileGate.onPinFailure = null
        ProfileGate.pinRequiredState.value = false
        ProfileGate.profilesState.value = emptySet<String>()
        resetAdultAccess()
    }

    companion object {
        /** The adult section's process-wide grant (app.player.ui.AdultAccess) back to "not granted". */
        @Suppress("UNCHECKED_CAST")
        fun resetAdultAccess() {
            val field = Class.forName("app.player.ui.AdultAccess").getDeclaredField("adultAccessState").apply { isAccessible = true }
            (field.get(null) as kotlinx.coroutines.flow.MutableStateFlow<Boolean>).value = false
        }
    }

    /**
     * The TV's start ends on the activation screen (route login; the stand-in never activates a
     * device); there the test hands CredentialsManager an active device's values, as after an
     * activation, and the test moves on from there.
     */
    fun open(): MainActivity {
        freshUpdateChecker()
        resetAdultAccess()
        val app = ApplicationProvider.getApplicationContext<DrareZaApp>()
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718")
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER)
        controller = Robolectric.buildActivity(MainActivity::class.java, launcher).setup()
        activity = controller.get()
        awaitRoute("login", 90_000)
        assertEquals("the start ends on the activation screen", "login", route())
        val credentials = (app.generatedComponent() as AppComponent).credentialsManager()
        credentials.saveDeviceKey("a1b2c3d4e5f60718")
        credentials.saveAccountNumber("7000123")
        credentials.saveB2CToken("b2c-" + "x".repeat(240))
        credentials.saveAuthTokens("access-token", "refresh-token", 3600L)
        return activity
    }
}
