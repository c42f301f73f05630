package app.category

import android.os.SystemClock
import android.view.KeyEvent
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.isFocused
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import app.browse.AppStart
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.backend.BackendServer

/**
 * The catalogue and detail routes from the start (DrareZaApp + MainActivity + nav host, behind the
 * licence check): actor_detail shows the person's filmography, a title opens, back returns to the
 * person; a movie or series category's card opens its detail and back focuses it again; the bar's
 * Series and Movies tabs show their grids, a tag narrows them and a card opens its detail.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h720dp-land")
class CatalogueRoutesTest {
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

    private fun press(code: Int) {
        val now = SystemClock.uptimeMillis()
        start.activity.dispatchKeyEvent(KeyEvent(now, now, KeyEvent.ACTION_DOWN, code, 0))
        start.activity.dispatchKeyEvent(KeyEvent(now, now, KeyEvent.ACTION_UP, code, 0))
        start.pump(500)
    }

    private fun focusedTag(): String? = runCatching {
        compose.onNode(isFocused(), useUnmergedTree = true).fetchSemanticsNode().config.getOrNull(SemanticsProperties.TestTag)
    }.getOrNull()

    private fun awaitFocusedCard(timeoutMs: Long = 15_000): String {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            focusedTag()?.takeIf { it.startsWith("card_") }?.let { return it.removePrefix("card_") }
            start.pump(200)
        }
        throw AssertionError("no card took focus")
    }

    @Test
    fun aPersonsFilmographyOpensATitleAndBackReturnsToThePerson() {
        start.open()
        start.navigate("actor_detail/9001/Ada%20Marlowe")
        assertEquals("actor_detail/{personId}/{personName}", start.route())
        start.awaitText("The Copper Road (2021)")
        assertTrue(start.hasText("Ada Marlowe"))

        compose.onAllNodesWithText("The Copper Road (2021)", useUnmergedTree = true)[0].performClick()
        start.awaitRoute("movie_detail/{movieId}")
        assertEquals("movie_detail/{movieId}", start.route())
        assertEquals("101", start.activity.navController!!.currentBackStackEntry?.arguments?.getString("movieId"))

        start.back()
        assertEquals("actor_detail/{personId}/{personName}", start.route())
        start.awaitText("The Copper Road (2021)")
    }

    /**
     * movies?categoryId= from the start: the category's rail takes focus, a card opens the movie
     * detail, back returns to the category; the navigation bar's tabs lead to NavRouteContent's
     * routes (My TV -> my_tv, TV Channels -> livetv).
     */
    @Test
    fun aCategoryCardOpensItsDetailBackReturnsAndTheBarLeadsToItsRoutes() {
        start.open()
        start.navigate("movies?categoryId=m_drama")
        assertEquals("movies?categoryId={categoryId}", start.route())
        // Drama: 101, 102, 107, 109; the rail's first card takes focus, right moves to the second.
        assertEquals("101", awaitFocusedCard())
        press(KeyEvent.KEYCODE_DPAD_RIGHT)
        assertEquals("102", awaitFocusedCard())
        press(KeyEvent.KEYCODE_DPAD_CENTER)
        start.awaitRoute("movie_detail/{movieId}")
        assertEquals("102", start.activity.navController!!.currentBackStackEntry?.arguments?.getString("movieId"))

        start.back()
        assertEquals("movies?categoryId={categoryId}", start.route())
        // Back focuses the card that was opened again, and the saved focus stays on it.
        assertEquals("102", awaitFocusedCard())
        assertEquals("102", app.navigation2.FocusMemory.focusPrefs(start.activity, "movies").getString("item_id", null))

        compose.onAllNodesWithText("My TV", useUnmergedTree = true)[0].performClick()
        start.pump(1_000)
        assertEquals("my_tv", start.route())
        start.back()
        compose.onAllNodesWithText("TV Channels", useUnmergedTree = true)[0].performClick()
        start.pump(1_000)
        assertEquals("livetv", start.route())
    }

    /** series?categoryId= from the start: a card opens series_detail; back focuses that same card again. */
    @Test
    fun aSeriesCategoryCardOpensItsDetailAndBackFocusesItAgain() {
        start.open()
        start.navigate("series?categoryId=s_drama")
        assertEquals("series?categoryId={categoryId}", start.route())
        // Drama: 501, 504; the rail's first card takes focus, right moves to the second.
        assertEquals("501", awaitFocusedCard())
        press(KeyEvent.KEYCODE_DPAD_RIGHT)
        assertEquals("504", awaitFocusedCard())
        press(KeyEvent.KEYCODE_DPAD_CENTER)
        start.awaitRoute("series_detail/{seriesId}")
        assertEquals("504", start.activity.navController!!.currentBackStackEntry?.arguments?.getString("seriesId"))
        start.awaitText("The Long Watch")

        start.back()
        assertEquals("series?categoryId={categoryId}", start.route())
        // Compose's default focus may land on the rail's first card for a moment; the opened card takes it back and keeps it.
        val end = System.currentTimeMillis() + 15_000
        while (focusedTag() != "card_504" && System.currentTimeMillis() < end) start.pump(200)
        start.pump(1_000)
        assertEquals("card_504", focusedTag())
        assertEquals("504", app.navigation2.FocusMemory.focusPrefs(start.activity, "series").getString("item_id", null))
    }

    /**
     * The bar's Series and Movies tabs (plain series / movies: BrowseScreen's grid) from the start:
     * the titles show, a tag chip narrows them, a card opens its detail route.
     */
    @Test
    fun theSeriesAndMoviesTabsShowTheirGridsATagNarrowsThemAndACardOpensItsDetail() {
        start.open()
        start.navigate("series")
        assertEquals("series?categoryId={categoryId}", start.route())
        // The series grid: its first rail (Drama, the most titles) shows.
        start.awaitText("Harbour Lights")
        // The Drama chip lists the drama series alone (two).
        compose.onAllNodesWithText("Drama", useUnmergedTree = true)[0].performClick()
        start.awaitText("Drama · 2")
        start.awaitText("The Long Watch")
        compose.onAllNodesWithText("The Long Watch", useUnmergedTree = true)[0].performClick()
        start.awaitRoute("series_detail/{seriesId}")
        assertEquals("504", start.activity.navController!!.currentBackStackEntry?.arguments?.getString("seriesId"))

        start.back()
        assertEquals("series?categoryId={categoryId}", start.route())
        compose.onAllNodesWithText("Movies", useUnmergedTree = true)[0].performClick()
        start.pump(1_000)
        assertEquals("movies?categoryId={categoryId}", start.route())
        assertEquals(null, start.activity.navController!!.currentBackStackEntry?.arguments?.getString("categoryId"))
        start.awaitText("The Copper Road")
        compose.onAllNodesWithText("The Copper Road", useUnmergedTree = true)[0].performClick()
        start.awaitRoute("movie_detail/{movieId}")
        assertEquals("101", start.activity.navController!!.currentBackStackEntry?.arguments?.getString("movieId"))
    }
}
