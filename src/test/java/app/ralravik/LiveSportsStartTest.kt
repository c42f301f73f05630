package app.ralravik

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.assertTextContains
import androidx.compose.ui.test.isFocused
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import android.view.KeyEvent
import app.browse.AppStart
import com.drareza.SnapshotApplier
import com.drareza.network.CronetManager
import com.drareza.ui.screens.player.PlayerActivity
import org.junit.After
import org.junit.BeforeClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.backend.BackendServer

/**
 * The live_sport route from the start (behind the licence check): a league whose events are all
 * over shows the empty-league card, and back from an event's player the same event has the focus.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h720dp-land")
class LiveSportsStartTest {
    companion object {
        @BeforeClass @JvmStatic fun startBackend() { BackendServer.shared().routeAllHere() }
    }

    @get:Rule(order = 0) val snapshotApplier = SnapshotApplier()
    @get:Rule(order = 1)
    val compose = createEmptyComposeRule()
    private val start = AppStart(compose)

    @After
    fun release() {
        System.clearProperty("drareza.backend.clockOffsetSec")
        start.release()
    }

    /** Behind the check, once Cronet (the feeds' client) is up. */
    private fun openBehindTheCheck() {
        start.open()
        val end = System.currentTimeMillis() + 30_000
        while (!CronetManager.getInstance().isInitialized() && System.currentTimeMillis() < end) start.pump(200)
    }

    private fun focusedTag(): String? = runCatching {
        compose.onNode(isFocused(), useUnmergedTree = true).fetchSemanticsNode().config.getOrNull(SemanticsProperties.TestTag)
    }.getOrNull()

    @Test
    fun aLeagueWhoseEventsAreOverShowsTheEmptyCard() {
        openBehindTheCheck()
        // The feed comes from three hours ago: Winter Open's match and the first Premier Division
        // match have ended since.
        System.setProperty("drareza.backend.clockOffsetSec", (-3 * 3600).toString())
        start.navigate("live_sport")
        start.awaitText("Northport vs Eastfield Rovers")
        start.awaitText("events right now")
        assertFalse(start.hasText("Okafor vs Sato"))
        assertFalse(start.hasText("Riverside FC vs Hillcrest United"))
    }

    @Test
    fun backFromAnEventsPlayerTheSameEventHasTheFocus() {
        openBehindTheCheck()
        start.navigate("live_sport")
        start.awaitText("Okafor vs Sato")
        start.focusOn("Okafor vs Sato")
        assertEquals("event_ev2001", focusedTag())
        start.press(KeyEvent.KEYCODE_DPAD_CENTER)
        val end = System.currentTimeMillis() + 20_000
        var launched = shadowOf(start.activity).nextStartedActivity
        while (launched == null && System.currentTimeMillis() < end) {
            start.pump(200)
            launched = shadowOf(start.activity).nextStartedActivity
        }
        assertEquals(PlayerActivity::class.java.name, launched?.component?.className)
        assertEquals("ev2001", launched!!.getStringExtra("streamId"))

        compose.runOnIdle { start.activity.navController!!.popBackStack() }
        start.pump(1_000)
        assertEquals("live_sport", start.route())
        val back = System.currentTimeMillis() + 15_000
        while (focusedTag() != "event_ev2001" && System.currentTimeMillis() < back) start.pump(200)
        start.pump(1_000)
        assertEquals("event_ev2001", focusedTag())
        compose.onNodeWithTag("shown_event").assertTextContains("Okafor vs Sato", substring = true)
    }
}
