package app.adult

import android.content.Intent
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import app.browse.AppStart
import app.parental.ParentalControls
import com.drareza.ui.screens.player.PlayerActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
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
 * with a parental PIN set the section asks for it over the graph, then shows its rails; a title
 * plays through the xxx engine's player route.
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

    @get:Rule
    val compose = createEmptyComposeRule()
    private val start = AppStart(compose)

    @After
    fun release() = start.release()

    @Test
    fun theAdultRouteAsksThePinThenShowsTheSectionAndPlaysATitle() {
        val activity = start.open()
        ParentalControls(activity).setPin("4321")
        start.navigate("adult")
        start.awaitText("Enter PIN")
        assertEquals("adult", start.route())

        compose.onNode(hasSetTextAction()).performTextInput("4321")
        compose.onNodeWithText("OK").performClick()
        start.awaitText("Late Lounge 1")
        assertEquals("adult", start.route())

        while (shadowOf(activity).nextStartedActivity != null) Unit
        // The card is the clickable tile right above the title's name (the name itself is not clickable).
        val name = compose.onAllNodesWithText("Late Lounge 1", useUnmergedTree = true)[0].fetchSemanticsNode().boundsInRoot
        val tiles = compose.onAllNodes(hasClickAction()).fetchSemanticsNodes().map { it.boundsInRoot }
        val tile = tiles.indexOfFirst { it.left == name.left && it.bottom <= name.top + 1f && name.top - it.bottom < 40f }
        compose.onAllNodes(hasClickAction())[tile].performClick()
        val end = System.currentTimeMillis() + 20_000
        var player: Intent? = null
        while (player == null && System.currentTimeMillis() < end) {
            start.pump(200)
            player = generateSequence { shadowOf(activity).nextStartedActivity }
                .firstOrNull { it.component?.className == PlayerActivity::class.java.name }
        }
        assertNotNull("the title opens the player", player)
        assertEquals("xxx", player!!.getStringExtra("streamType"))
        assertEquals("x1", player.getStringExtra("streamId"))
    }
}
