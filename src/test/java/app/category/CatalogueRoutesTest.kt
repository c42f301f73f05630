package app.category

import android.os.SystemClock
import android.view.KeyEvent
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isFocused
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToKey
import androidx.test.core.app.ApplicationProvider
import app.browse.AppStart
import app.catalog.ImageUrls
import app.core2.AppComponent
import app.watched.MediaType
import com.drareza.DrareZaApp
import com.drareza.SnapshotApplier
import com.drareza.data.profile.UserProfile
import favorites.ContentType
import kotlinx.coroutines.runBlocking
import org.robolectric.shadows.ShadowToast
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

    @get:Rule(order = 0) val snapshotApplier = SnapshotApplier()
    @get:Rule(order = 1)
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

    private val component get() = ApplicationProvider.getApplicationContext<DrareZaApp>().generatedComponent() as AppComponent

    /** OK held on the remote: its key down, two repeats, then its key up. */
    private fun holdOk() {
        val now = SystemClock.uptimeMillis()
        val code = KeyEvent.KEYCODE_DPAD_CENTER
        for (repeat in 0..2) start.activity.dispatchKeyEvent(KeyEvent(now, now + repeat * 300, KeyEvent.ACTION_DOWN, code, repeat))
        start.activity.dispatchKeyEvent(KeyEvent(now, now + 700, KeyEvent.ACTION_UP, code, 0))
        start.pump(500)
    }

    private fun await(what: String, test: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!test()) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out: $what")
            start.pump(200)
        }
    }

    private fun tagged(prefix: String) = compose.onAllNodes(
        SemanticsMatcher("tag $prefix") { it.config.getOrNull(SemanticsProperties.TestTag)?.startsWith(prefix) == true },
        useUnmergedTree = true,
    ).fetchSemanticsNodes()

    /** Behind the check, as a profile of the account (favourites and watched marks are kept per profile). */
    private fun openAsProfile() {
        start.open()
        component.profileManager().switchProfile(UserProfile("7000123-01", "Ana"))
        start.pump(1_000)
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

    /**
     * movies?categoryId= from the start: the focused movie's details show under the hero; its
     * progress bar follows what the player saves; MENU adds it to My TV with the toast, a held OK
     * takes it off once (no opening), a short OK opens it, and the favourite shows on My TV.
     */
    @Test
    fun theFocusedMoviesDetailsProgressAndCardKeys() {
        openAsProfile()
        start.navigate("movies?categoryId=m_drama")
        assertEquals("101", awaitFocusedCard())
        start.awaitText("A courier crosses three borders with a parcel she must not open.")

        // The player saves a quarter of the movie: the card's bar follows.
        runBlocking { component.watchProgressRepository.get().saveProgress("movie", "101", 1_605_000L, 6_420_000L, "The Copper Road", null) }
        await("the card's progress") {
            compose.onAllNodes(hasProgressBarRangeInfo(ProgressBarRangeInfo(0.25f, 0f..1f)), useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()
        }

        press(KeyEvent.KEYCODE_MENU)
        assertEquals("Added to My TV", ShadowToast.getTextOfLatestToast())
        await("the favourite") { component.favoritesManager.get().isFavorite("101", ContentType.MOVIE) }
        // The card's keys (and their toast) follow its mark, which shows once the favourite is saved.
        await("the card's favourite mark") {
            compose.onAllNodes(hasTestTag("card_101") and hasAnyDescendant(hasText("\u2665")), useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()
        }
        holdOk()
        assertEquals("Removed from My TV", ShadowToast.getTextOfLatestToast())
        assertEquals("movies?categoryId={categoryId}", start.route())
        await("the favourite gone") { !component.favoritesManager.get().isFavorite("101", ContentType.MOVIE) }
        press(KeyEvent.KEYCODE_MENU)
        await("the favourite again") { component.favoritesManager.get().isFavorite("101", ContentType.MOVIE) }
        press(KeyEvent.KEYCODE_DPAD_CENTER)
        start.awaitRoute("movie_detail/{movieId}")
        assertEquals("101", start.activity.navController!!.currentBackStackEntry?.arguments?.getString("movieId"))

        start.navigate("my_tv")
        await("the movie on My TV's favourites") {
            runCatching { compose.onNodeWithTag("home").performScrollToKey("favorites") }
            tagged("fav:MOVIE:101").isNotEmpty()
        }
    }

    /**
     * series?categoryId= from the start: a watched series shows its mark, the focused series its
     * details, the first cards' images are preloaded, and a held OK on a card marks it a favourite.
     */
    @Test
    fun seriesCardsMarksDetailsPreloadAndAHeldOkFavourite() {
        openAsProfile()
        // The series was marked watched (as its detail page does).
        assertTrue(runBlocking { component.watchedManager.get().markWatched("504", MediaType.SERIES) })
        start.navigate("series?categoryId=s_drama")
        assertEquals("501", awaitFocusedCard())
        assertEquals(1, tagged("watched_504").size)
        assertTrue(tagged("watched_501").isEmpty())
        start.awaitText("Life and secrets in a fishing harbour.")
        await("the preloaded card images") { component.cronetImageLoader.get().isCached(ImageUrls.railSeriesCardUrl("504")!!) }

        assertTrue(tagged("favorite_501").isEmpty())
        holdOk()
        assertEquals("Added to My TV", ShadowToast.getTextOfLatestToast())
        await("the favourite mark") { tagged("favorite_501").isNotEmpty() }
        assertTrue(component.favoritesManager.get().isFavorite("501", ContentType.SERIES))
        assertEquals("series?categoryId={categoryId}", start.route())
    }
}
