package app.adult

import android.content.Intent
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ApplicationProvider
import app.core2.AppComponent
import app.browse.AppStart
import app.parental.RemoteKeys
import app.player.ui.ProfileGate
import com.drareza.DrareZaApp
import com.drareza.SnapshotApplier
import com.drareza.network.CronetManager
import com.drareza.player.MiniPreviewLimiter
import com.drareza.ui.screens.player.PlayerActivity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.backend.BackendServer

/**
 * The adult route from the start (DrareZaApp + MainActivity + nav host, behind the licence check):
 * with a parental PIN set the section asks for it over the graph on the remote's keys, tells the
 * 30-minute unlock, then shows its rails; a title
 * plays through the xxx engine's player route; the unlock is the component's one ParentalControls
 * (settings show it and lock it again). "Hide adult content" stored by an earlier session keeps the
 * adult live TV category out after a restart.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h720dp-land")
class AdultRouteTest {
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
    private val component get() = ApplicationProvider.getApplicationContext<DrareZaApp>().generatedComponent() as AppComponent

    @After
    fun release() {
        runCatching { start.controller.pause().stop().destroy() }
        MiniPreviewLimiter.stopAndReleaseActivePreview("test_end")
        ProfileGate.adultFlagState.value = false
        start.release()
    }

    private fun openBehindTheCheck() {
        start.open()
        val end = System.currentTimeMillis() + 30_000
        while (!CronetManager.getInstance().isInitialized() && System.currentTimeMillis() < end) start.pump(200)
    }

    /** Selects the section's first "Late Lounge 1" card; returns the PlayerActivity intent it led to, if any. */
    private fun playLateLounge(): Intent? {
        val activity = start.activity
        while (shadowOf(activity).nextStartedActivity != null) Unit
        // The card is the clickable tile right above the title's name (the name itself is not clickable).
        val name = compose.onAllNodesWithText("Late Lounge 1", useUnmergedTree = true)[0].fetchSemanticsNode().boundsInRoot
        val tiles = compose.onAllNodes(hasClickAction()).fetchSemanticsNodes().map { it.boundsInRoot }
        val tile = tiles.indexOfFirst { it.left == name.left && it.bottom <= name.top + 1f && name.top - it.bottom < 40f }
        compose.onAllNodes(hasClickAction())[tile].performClick()
        val end = System.currentTimeMillis() + 5_000
        var player: Intent? = null
        while (player == null && System.currentTimeMillis() < end && !start.hasText("Enter your PIN")) {
            start.pump(200)
            player = generateSequence { shadowOf(activity).nextStartedActivity }
                .firstOrNull { it.component?.className == PlayerActivity::class.java.name }
        }
        return player
    }

    @Test
    fun theAdultRouteAsksThePinThenShowsTheSectionAndPlaysATitle() {
        openBehindTheCheck()
        // The PIN as the settings' PIN setup leaves it: stored, and pushed to the account's settings.
        component.pinManager.get().setPin("4321")
        runBlocking { component.channelSettingsApiService.get().push() }
        start.navigate("adult")
        start.awaitText("Enter your PIN")
        assertEquals("adult", start.route())

        RemoteKeys.enterPin("4321") { start.pump(100) }
        start.awaitText("Adult Content Unlocked")
        compose.onNode(hasText("Continue") and hasAnyAncestor(isDialog())).performClick()
        start.awaitText("Late Lounge 1")
        assertEquals("adult", start.route())

        val player = playLateLounge()
        assertNotNull("the title opens the player", player)
        assertEquals("xxx", player!!.getStringExtra("streamType"))
        assertEquals("x1", player.getStringExtra("streamId"))

        // The unlock the prompt started is the one the parental settings show; locking it there
        // asks the PIN again before the next title plays.
        start.navigate("channel_settings")
        val end = System.currentTimeMillis() + 20_000
        while (!start.hasText("Adult Session") && System.currentTimeMillis() < end) {
            runCatching { compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("Adult Session")) }
            start.pump(200)
        }
        start.awaitText("Unlocked for this session. Select to lock now.")
        compose.onAllNodes(hasText("Adult Session") and hasClickAction())[0].performClick()
        start.awaitText("Locked. The PIN will be requested again.")
        start.navigate("adult")
        start.awaitText("Late Lounge 1")
        assertNull("no title plays without the PIN", playLateLounge())
        start.awaitText("Enter your PIN")
    }

    @Test
    fun adultContentHiddenInAnEarlierSessionStaysOutOfLiveTv() {
        // "Hide adult content" as the settings toggle stores it; this process's gate starts unset.
        val parental = component.pinManager.get()
        parental.prefs.edit().putBoolean("hide_adult_content", true).commit()
        ProfileGate.adultFlagState.value = false
        openBehindTheCheck()
        start.navigate("livetv")
        // The UK region's categories: the adult one is left out.
        start.awaitText("Sports", 30_000)
        assertTrue(start.hasText("News"))
        assertFalse(start.hasText("Adult"))

        // Shown again once the setting is off (read on the next route).
        parental.prefs.edit().putBoolean("hide_adult_content", false).commit()
        start.navigate("home")
        start.navigate("livetv")
        start.awaitText("Adult", 30_000)
    }
}
