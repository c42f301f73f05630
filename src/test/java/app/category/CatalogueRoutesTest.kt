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
 * person.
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
}
