package app.browse

import android.view.KeyEvent
import app.core2.AppComponent
import com.drareza.DrareZaApp
import com.drareza.SnapshotApplier
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.backend.BackendServer

/**
 * VOD browse on route home from the start (DrareZaApp + MainActivity + the nav host, MainScreen ->
 * BrowseScreen with VodBrowseViewModel on the h-API, behind the licence check): the rails and tag
 * chips, a tag's titles, a rail's whole list, OK on a title; the next page as the list's end
 * nears; the rails reloaded on resume when the catalogue's epoch has moved on.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h720dp-land")
class BrowseRouteTest {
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
    private val service get() = BackendServer.shared().service()

    @After
    fun release() {
        service.setBrowsePageCap(0)
        service.publishRail("weekend_picks", null, null)
        runCatching { start.controller.pause().stop().destroy() }
        start.release()
    }

    private fun openHome() {
        // The pump drives the compose clock (with the rule's auto-advancing clock, MainActivity's
        // home never reaches idle after a few seconds).
        compose.mainClock.autoAdvance = false
        start.open()
        start.navigate("home")
        assertEquals("home", start.route())
        start.awaitText("Trending Now")
    }

    private fun movieId() = start.activity.navController!!.currentBackStackEntry?.arguments?.getString("movieId")

    @Test
    fun theHomeShowsRailsAndTagsATagsTitlesARailsListAndOkOpensATitle() {
        openHome()
        // The curated rails with their titles, the chips: "All" first, then the tags.
        start.awaitText("Orbit of Glass")
        assertTrue(start.hasText("New Releases"))
        assertTrue(start.hasText("All"))
        assertTrue(start.hasText("Sci-Fi"))

        // OK on the Drama chip: the tag's movies and series replace the rails.
        start.focusOn("Drama")
        start.press(KeyEvent.KEYCODE_DPAD_CENTER)
        start.awaitText("Drama · 6")
        start.awaitText("Letters to Ceres")
        assertTrue(start.hasText("The Long Watch"))
        assertFalse(start.hasText("Trending Now"))
        // Back clears the tag: the rails again.
        start.back()
        assertEquals("home", start.route())
        start.awaitText("Trending Now")

        // OK on a rail's title opens its whole list; its first title takes the focus; OK opens it.
        start.focusOn("New Releases")
        start.press(KeyEvent.KEYCODE_DPAD_CENTER)
        start.awaitText("New Releases · 5")
        start.awaitFocus("The Quiet Comet")
        start.press(KeyEvent.KEYCODE_DPAD_CENTER)
        start.awaitRoute("movie_detail/{movieId}")
        assertEquals("110", movieId())

        // Back returns to the list with the opened title focused; right to the series, OK opens it.
        start.pump(1_500)
        assertEquals("movie_detail/{movieId}", start.route())
        start.back()
        assertEquals("home", start.route())
        assertTrue(start.hasText("New Releases · 5"))
        start.awaitFocus("The Quiet Comet")
        start.press(KeyEvent.KEYCODE_DPAD_RIGHT)
        start.press(KeyEvent.KEYCODE_DPAD_RIGHT)
        start.awaitFocus("The Long Watch")
        start.press(KeyEvent.KEYCODE_DPAD_CENTER)
        start.awaitRoute("series_detail/{seriesId}")
        assertEquals("504", start.activity.navController!!.currentBackStackEntry?.arguments?.getString("seriesId"))
    }

    /** The stand-in answers 2 titles a page: moving to the list's last title brings the next page (offset) in. */
    @Test
    fun theNextPageArrivesAsTheListsEndNears() {
        service.setBrowsePageCap(2)
        openHome()
        start.focusOn("Trending Now")
        start.press(KeyEvent.KEYCODE_DPAD_CENTER)
        start.awaitText("Trending Now · 6")
        start.awaitFocus("Orbit of Glass")
        assertTrue(start.hasText("Harbour Lights"))
        assertFalse(start.hasText("The Copper Road"))

        // The last title of the first page: the second page (offset 2).
        start.press(KeyEvent.KEYCODE_DPAD_RIGHT)
        start.awaitText("The Copper Road")
        assertTrue(start.hasText("Robot Roommates"))
        assertFalse(start.hasText("Pocket Thunder"))
        // On to the new last title: the third page (offset 4), the list's end.
        start.press(KeyEvent.KEYCODE_DPAD_RIGHT)
        start.press(KeyEvent.KEYCODE_DPAD_RIGHT)
        start.awaitFocus("Robot Roommates")
        start.awaitText("The Quiet Comet")
        assertTrue(start.hasText("Pocket Thunder"))
    }

    /** A rail published after the rails loaded: no change until the app resumes, then the new epoch reloads the rails. */
    @Test
    fun aResumeAfterTheEpochMovedOnReloadsTheRails() {
        openHome()
        start.pump(1_000)
        service.publishRail("weekend_picks", "Weekend Picks", listOf("m105", "m108"))
        start.pump(2_000)
        assertFalse(start.hasText("Weekend Picks"))

        start.controller.pause()
        start.pump(500)
        start.controller.resume()
        start.awaitText("Weekend Picks")
        start.awaitText("The Salt Archive")
        assertTrue(start.hasText("Trending Now"))
        assertEquals("home", start.route())
    }

    /** A watch-progress change after the epoch moved on reloads the rails, with no resume (ProgressObserver). */
    @Test
    fun aProgressChangeAfterTheEpochMovedOnReloadsTheRails() {
        openHome()
        start.pump(1_000)
        service.publishRail("weekend_picks", "Weekend Picks", listOf("m105", "m108"))
        start.pump(2_000)
        assertFalse(start.hasText("Weekend Picks"))

        val progress = (start.activity.application as DrareZaApp).let { (it.generatedComponent() as AppComponent).watchProgressRepository.get() }
        runBlocking(Dispatchers.IO) { progress.saveProgress("movie", "105", 60_000L, 5_400_000L, "Orbit of Glass", null) }
        start.awaitText("Weekend Picks")
        assertEquals("home", start.route())
    }
}
