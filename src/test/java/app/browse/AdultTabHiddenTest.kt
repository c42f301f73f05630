package app.browse

import android.view.KeyEvent
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isFocused
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ApplicationProvider
import app.core2.AppComponent
import app.parental.RemoteKeys
import app.player.ui.ProfileGate
import com.drareza.DrareZaApp
import com.drareza.SnapshotApplier
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.backend.BackendServer

/**
 * "Show Adult Content" switched off in the parental card (route channel_settings, from Settings,
 * behind a PIN set there) with the remote's keys: back on home, the bar has no 18+ tab, and RIGHT
 * from Sports Events and LEFT from Renew move between the two.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h720dp-land")
class AdultTabHiddenTest {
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
    private val start = AppStart(compose)
    private val parental get() = (ApplicationProvider.getApplicationContext<DrareZaApp>().generatedComponent() as AppComponent).pinManager.get()

    @After
    fun release() {
        runCatching { start.controller.pause().stop().destroy() }
        start.release()
        ProfileGate.adultFlagState.value = false
        parental.prefs.edit().clear().commit()
        parental.unlockTime = 0L
    }

    private fun renewFocused() = compose.onAllNodes(
        isFocused() and (hasContentDescription("Renew") or hasAnyDescendant(hasContentDescription("Renew"))), useUnmergedTree = true,
    ).fetchSemanticsNodes().isNotEmpty()

    /** DOWN until the focused row shows [text], as the remote reaches a row further down a list. */
    private fun downTo(text: String) {
        repeat(40) {
            if (compose.onAllNodes(isFocused() and (hasText(text) or hasAnyDescendant(hasText(text))), useUnmergedTree = true)
                    .fetchSemanticsNodes().isNotEmpty()) return
            start.press(KeyEvent.KEYCODE_DPAD_DOWN)
        }
        start.awaitFocus(text, 0)
    }

    @Test
    fun hideAdultContentTakesThe18TabOffTheBar() {
        compose.mainClock.autoAdvance = false
        start.open()
        // An account of its own: the stand-in keeps the parental settings it is sent.
        (ApplicationProvider.getApplicationContext<DrareZaApp>().generatedComponent() as AppComponent)
            .credentialsManager().saveAccountNumber("7000840")
        start.navigate("home")
        start.awaitText("Trending Now")
        assertEquals(true, start.hasText("18+"))
        val end = System.currentTimeMillis() + 15_000
        while (compose.onAllNodes(isFocused()).fetchSemanticsNodes().isEmpty() && System.currentTimeMillis() < end) start.pump(200)
        start.pump(500)
        // Left from Home wraps to Settings; OK opens it, then its Parental Controls row.
        start.press(KeyEvent.KEYCODE_DPAD_LEFT)
        start.press(KeyEvent.KEYCODE_DPAD_CENTER)
        start.awaitRoute("settings")
        downTo("Parental Controls")
        start.press(KeyEvent.KEYCODE_DPAD_CENTER)
        start.awaitRoute("channel_settings")
        // A PIN first (the switch is enabled only with one), then the switch, which asks for it.
        start.awaitText("Set an Adult PIN to use Parental Controls")
        downTo("Set an Adult PIN to use Parental Controls")
        start.press(KeyEvent.KEYCODE_DPAD_CENTER)
        start.awaitText("Create your PIN")
        repeat(2) { RemoteKeys.enterPin("2468") { start.pump(250) } }
        downTo("Show Adult Content")
        start.press(KeyEvent.KEYCODE_DPAD_CENTER)
        start.awaitText("Enter your PIN")
        RemoteKeys.enterPin("2468") { start.pump(250) }
        start.pump(1_000)
        assertEquals(true, ProfileGate.adultFlagFlow.value)

        start.press(KeyEvent.KEYCODE_BACK)
        start.press(KeyEvent.KEYCODE_BACK)
        start.awaitRoute("home")
        assertEquals("home", start.route())
        start.awaitText("Sports Events")
        assertFalse("the bar has no 18+ tab", start.hasText("18+"))
        start.focusOn("Sports Events")
        start.press(KeyEvent.KEYCODE_DPAD_RIGHT)
        assertEquals("right from Sports Events reaches Renew", true, renewFocused())
        start.press(KeyEvent.KEYCODE_DPAD_LEFT)
        start.awaitFocus("Sports Events")
    }
}
