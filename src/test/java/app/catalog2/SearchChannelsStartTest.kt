package app.catalog2

import android.content.Intent
import android.os.SystemClock
import android.view.KeyEvent
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import app.browse.AppStart
import app.core2.AppComponent
import app.parental.RemoteKeys
import com.drareza.DrareZaApp
import com.drareza.SnapshotApplier
import com.drareza.data.profile.UserProfile
import com.drareza.network.CronetManager
import com.drareza.ui.screens.player.PlayerActivity
import favorites.ContentType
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
 * Search's channels and progress from the start (DrareZaApp + MainActivity + nav host, behind the
 * licence check): a 24/7 result plays as 24/7, an adult channel asks the PIN first, a held OK on a
 * channel adds it to My TV, and progress saved by the player shows on the title's card.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h720dp-land")
class SearchChannelsStartTest {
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
        start.release()
    }

    private fun search(query: String, result: String) {
        start.open()
        // The profile the welcome decision would have chosen.
        component.profileManager().switchProfile(UserProfile("7000123-01", "Ana"))
        val end = System.currentTimeMillis() + 30_000
        while (!CronetManager.getInstance().isInitialized() && System.currentTimeMillis() < end) start.pump(200)
        start.navigate("search?query=$query")
        start.awaitText(result)
        while (shadowOf(start.activity).nextStartedActivity != null) Unit
    }

    /** The PlayerActivity intent the search led to, if one comes within [timeoutMs]. */
    private fun player(timeoutMs: Long): Intent? {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            start.pump(200)
            generateSequence { shadowOf(start.activity).nextStartedActivity }
                .firstOrNull { it.component?.className == PlayerActivity::class.java.name }?.let { return it }
        }
        return null
    }

    @Test
    fun aChannel247PlaysAs247AndAnAdultChannelAsksThePinFirst() {
        search("sitcom", "Sitcom Classics 24/7")
        // The PIN as the settings' PIN setup leaves it: stored, and pushed to the account's settings.
        component.pinManager.get().setPin("4321")
        runBlocking { component.channelSettingsApiService.get().push() }
        compose.onAllNodesWithText("Sitcom Classics 24/7", useUnmergedTree = true)[0].performClick()
        val channel247 = player(20_000)
        assertNotNull("the 24/7 channel opens the player", channel247)
        assertEquals("247", channel247!!.getStringExtra("streamType"))
        assertEquals("2401", channel247.getStringExtra("streamId"))

        start.back()
        start.navigate("search?query=lounge")
        start.awaitText("Night Lounge")
        while (shadowOf(start.activity).nextStartedActivity != null) Unit
        compose.onAllNodesWithText("Night Lounge", useUnmergedTree = true)[0].performClick()
        start.awaitText("Enter your PIN")
        assertNull("no adult channel plays before the PIN", player(1_000))
        RemoteKeys.enterPin("4321") { start.pump(100) }
        val adult = player(20_000)
        assertNotNull("the PIN lets the channel play", adult)
        assertEquals("1901", adult!!.getStringExtra("streamId"))
    }

    @Test
    fun aHeldOkOnAChannelAddsItToMyTv() {
        search("harbour", "Harbour TV")
        val favorites = component.favoritesManager.get()
        assertFalse(favorites.isFavorite("1002", ContentType.LIVE_TV))
        start.focusOn("Harbour TV")
        val down = SystemClock.uptimeMillis()
        for (repeat in 0..15) start.activity.dispatchKeyEvent(KeyEvent(down, down + repeat * 50L, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER, repeat))
        start.activity.dispatchKeyEvent(KeyEvent(down, down + 900L, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER, 0))
        val end = System.currentTimeMillis() + 10_000
        while (!favorites.isFavorite("1002", ContentType.LIVE_TV) && System.currentTimeMillis() < end) start.pump(200)
        assertTrue(favorites.isFavorite("1002", ContentType.LIVE_TV))
        // The hold does not also play the channel.
        assertNull(player(1_000))
    }

    @Test
    fun progressThePlayerSavesShowsOnTheTitleInSearch() {
        search("salt", "The Salt Archive")
        val halfway = SemanticsMatcher.expectValue(SemanticsProperties.ProgressBarRangeInfo, ProgressBarRangeInfo(0.5f, 0f..1f))
        assertTrue(compose.onAllNodes(halfway, useUnmergedTree = true).fetchSemanticsNodes().isEmpty())
        // Half of the film watched, as the player saves it on leaving.
        val progress = component.watchProgressRepository.get()
        try {
            runBlocking { progress.saveProgress("vod", "105", 2_500_000L, 5_000_000L, "The Salt Archive", null) }
            val end = System.currentTimeMillis() + 10_000
            while (compose.onAllNodes(halfway, useUnmergedTree = true).fetchSemanticsNodes().isEmpty() && System.currentTimeMillis() < end) start.pump(200)
            assertEquals(1, compose.onAllNodes(halfway, useUnmergedTree = true).fetchSemanticsNodes().size)
        } finally {
            runBlocking { progress.clearProgress("vod", "105") }
        }
    }
}
