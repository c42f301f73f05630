package app.browse

import android.view.KeyEvent
import androidx.compose.ui.test.isFocused
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import com.drareza.SnapshotApplier
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.backend.BackendServer

/**
 * The navigation bar on route home with the remote's keys alone (behind the licence check): DOWN
 * from the selected Home tab leads into the rails and OK opens a card; LEFT from it reaches the
 * bar's right-hand items (Settings, Search) and OK opens Settings.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h720dp-land")
class BarKeysTest {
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

    @After
    fun release() {
        runCatching { start.controller.pause().stop().destroy() }
        start.release()
    }

    /** Home with its rails, the focus on the Home tab (the screen's first focus). */
    private fun openHome() {
        compose.mainClock.autoAdvance = false
        start.open()
        start.navigate("home")
        start.awaitText("Trending Now")
        val end = System.currentTimeMillis() + 15_000
        while (compose.onAllNodes(isFocused()).fetchSemanticsNodes().isEmpty() && System.currentTimeMillis() < end) start.pump(200)
        start.pump(500)
    }

    @Test
    fun downFromTheHomeTabReachesARailCardAndOkOpensIt() {
        openHome()
        // The search field, a tag chip, the first rail's title, then its first card.
        repeat(4) { start.press(KeyEvent.KEYCODE_DPAD_DOWN) }
        start.awaitFocus("Orbit of Glass")
        start.press(KeyEvent.KEYCODE_DPAD_CENTER)
        start.awaitRoute("movie_detail/{movieId}")
        assertEquals("103", start.activity.navController!!.currentBackStackEntry?.arguments?.getString("movieId"))
    }

    @Test
    fun leftFromTheHomeTabReachesTheBarsRightHandItemsAndOkOpensSettings() {
        openHome()
        // Left from Home wraps to Settings, the bar's last item, then on to Search; right goes back.
        start.press(KeyEvent.KEYCODE_DPAD_LEFT)
        start.press(KeyEvent.KEYCODE_DPAD_LEFT)
        start.press(KeyEvent.KEYCODE_DPAD_RIGHT)
        start.press(KeyEvent.KEYCODE_DPAD_CENTER)
        start.awaitRoute("settings")
        assertEquals("settings", start.route())
    }
}
