package app.moviedetail

import android.app.Application
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertIsFocused
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.performClick
import com.drareza.data.model.VodMovie
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isFocused
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.pressKey
import androidx.compose.ui.test.requestFocus
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.test.core.app.ApplicationProvider
import app.category.CatalogGraph
import app.image.CronetImageLoader
import com.drareza.SnapshotApplier
import favorites.ContentType
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TestName
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The movie detail (MovieDetailContent + MovieDetailViewModel as ServiceProvider slot 9 builds it)
 * on the backend stand-in's movie 101 "The Copper Road": the CDN detail, the cast rows (names found
 * by search, filmographies from the person JSON), "People Also Watched" from the movie's rail,
 * Play / Resume / Restart to the player route, and the My TV favourite toggle.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, qualifiers = "w960dp-h540dp")
@OptIn(ExperimentalTestApi::class)
class MovieDetailScreenTest {
    /** A layout callback's write (RemoteImage's visibility) is applied even after an earlier test left compose's applier stuck. */
    @get:Rule(order = 0) val snapshotApplier = SnapshotApplier()
    @get:Rule(order = 1) val compose = createEmptyComposeRule()
    @get:Rule val name = TestName()

    private val store = ViewModelStore()
    private lateinit var g: CatalogGraph

    @Before
    fun setUp() {
        // One device (and profile) per test: the stand-in keeps saves and progress per profile.
        g = CatalogGraph(ApplicationProvider.getApplicationContext(), "dk-detail-${name.methodName}")
    }

    @After
    fun tearDown() {
        store.clear()
        g.close()
    }

    private fun viewModel(): MovieDetailViewModel = ViewModelProvider(store, viewModelFactory {
        initializer { MovieDetailViewModel(g.app, g.repo, g.creds, g.favorites, g.progress, g.watched, g.tracker) }
    })[MovieDetailViewModel::class.java]

    private class Routes {
        val movies = mutableListOf<String>()
        val player = mutableListOf<String>()
        val people = mutableListOf<Pair<Int, String>>()
        var back = 0
    }

    private fun open(movieId: String): Pair<MovieDetailViewModel, Routes> {
        val vm = viewModel()
        val routes = Routes()
        val loader = CronetImageLoader(g.app, g.cronet)
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent {
            MovieDetailContent(
                movieId,
                { routes.movies += it },
                { routes.player += it },
                {},
                { id, name -> routes.people += id to name },
                { routes.back++ },
                loader,
                vm,
            )
        }
        return vm to routes
    }

    private val idle = { compose.waitForIdle() }

    private fun shown(text: String) = runCatching { compose.onNodeWithText(text).assertExists() }.isSuccess

    private fun press(key: Key) {
        compose.onNode(isFocused()).performKeyInput { pressKey(key) }
        idle()
    }

    @Test
    fun detailsCastAlsoWatchedAndPlay() {
        val (vm, routes) = open("101")
        g.await("movie shown", idle) { shown("The Copper Road") }
        assertTrue(shown("A courier crosses three borders with a parcel she must not open."))
        assertEquals("101", vm.movieData.value?.tmdbId)
        // The stream URL is resolved from the detail's play template.
        assertTrue(vm.movieData.value?.playUrl.orEmpty().isNotBlank())
        // Nothing watched yet: Play (focused first) and Add to My TV, no Resume.
        assertTrue(shown("Add to My TV"))
        assertFalse(shown("Resume"))
        g.await("Play focused", idle) { runCatching { compose.onNodeWithText("Play").assertIsFocused() }.isSuccess }

        // The movie's also-watched rail and the cast rows (each actor found by name, with titles).
        g.await("also watched", idle) { vm.recommendations.value.isNotEmpty() && shown("People Also Watched") }
        g.await("cast rows", idle) { shown("Ada Marlowe as Actor") }
        val ada = vm.contentRows.value.first { it.name == "Ada Marlowe" }
        assertEquals(9001, ada.tmdbId)
        assertTrue(ada.isLoaded)
        // The movie itself is not among the actor's titles.
        assertTrue(ada.movies.isNotEmpty() && ada.movies.none { it.streamId == "101" })

        // OK on Play opens the player with the route's movie id.
        press(Key.DirectionCenter)
        assertEquals(listOf("101"), routes.player)

        // Down from Play reaches the first also-watched card; OK opens that movie (its detail id).
        val first = vm.recommendations.value.first()
        press(Key.DirectionDown)
        compose.onNode(isFocused() and hasAnyDescendant(hasText(first.name))).assertExists()
        press(Key.DirectionCenter)
        assertEquals(listOf(first.tmdbId ?: first.streamId), routes.movies)

        // Down from that card reaches the first cast row's picture; OK opens that person (id, name).
        press(Key.DirectionDown)
        press(Key.DirectionCenter)
        val firstRow = vm.contentRows.value.first { it.isLoaded && (it.movies.isNotEmpty() || it.series.isNotEmpty()) }
        assertEquals(listOf(firstRow.tmdbId to firstRow.name), routes.people)
    }

    /** A cast member without a TMDB id: the picture searches the name rather than opening a person. */
    @Test
    fun aPersonWithoutTmdbIdOpensANameSearch() {
        val searched = mutableListOf<String>()
        val people = mutableListOf<Pair<Int, String>>()
        val person = PersonFilmography(0, "Jo Quill", "Host", false, imageUrl = "https://img.example/jo.png",
            movies = listOf(VodMovie(name = "Small Hours", streamId = "102")), isLoaded = true)
        val loader = CronetImageLoader(g.app, g.cronet)
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get().setContent {
            MovieDetailRows(loader, emptyList(), false, listOf(person), false, remember { FocusRequester() },
                remember { FocusRequester() }, remember { listOf(FocusRequester()) }, {}, { id, name -> people += id to name },
                {}, { searched += it }, { _, _ -> })
        }
        idle()
        compose.onNode(hasClickAction()).performClick()
        assertEquals(listOf("Jo Quill"), searched)
        assertTrue(people.isEmpty())
    }

    @Test
    fun resumeAndRestartFollowTheSavedPosition() {
        runBlocking { g.progress.saveProgress("movie", "101", 600_000L, 6_420_000L, "The Copper Road", null, tmdbId = "101") }
        val (vm, routes) = open("101")
        g.await("resume offered", idle) { shown("Resume") && shown("Restart") }
        assertEquals(600_000L, vm.watchHistory.value?.position)

        // Resume keeps the saved position and opens the player.
        compose.onNodeWithText("Resume").requestFocus()
        press(Key.DirectionCenter)
        assertEquals(listOf("101"), routes.player)
        assertEquals(600_000L, g.progress.getProgress("movie", "101"))

        // Restart drops the saved position first, then opens the player; the screen offers Play again.
        compose.onNodeWithText("Restart").requestFocus()
        press(Key.DirectionCenter)
        assertEquals(listOf("101", "101"), routes.player)
        g.await("progress cleared", idle) { g.progress.getWatchHistory("movie", "101") == null && shown("Play") }
        assertNull(vm.watchHistory.value)
        assertFalse(shown("Resume"))
    }

    @Test
    fun myTvToggleAddsAndRemovesTheFavourite() {
        val (vm, _) = open("101")
        g.await("movie shown", idle) { shown("Add to My TV") }
        assertFalse(g.favorites.isFavorite("101", ContentType.MOVIE))

        compose.onNodeWithText("Add to My TV").requestFocus()
        press(Key.DirectionCenter)
        g.await("added", idle) { shown("In My TV") }
        assertTrue(vm.isFavorite.value)
        assertTrue(g.favorites.isFavorite("101", ContentType.MOVIE))

        // The Menu key toggles it from anywhere on the screen.
        press(Key.Menu)
        g.await("removed", idle) { shown("Add to My TV") }
        assertFalse(g.favorites.isFavorite("101", ContentType.MOVIE))
    }

    @Test
    fun watchedMarkShowsOnThePoster() {
        // Played to the end (at least 93 %): the stored progress row makes the movie watched.
        runBlocking { g.progress.saveProgress("movie", "101", 6_400_000L, 6_420_000L, "The Copper Road", null, tmdbId = "101") }
        val (vm, _) = open("101")
        g.await("watched banner", idle) { shown("Watched Just now") }
        assertTrue(vm.isWatched("101", "101"))
        // Another movie of the catalogue carries no mark.
        assertFalse(vm.isWatched("102", null))
    }

    @Test
    fun streamUrlRules() {
        val vm = viewModel()
        // A template with {osp..} placeholders goes to the credentials manager: no play token held,
        // no URL; with one, the placeholders are filled.
        val template = "https://{osp1_url}/vod/101.m3u8?t={osp1_token}"
        assertNull(vm.resolveFinalStreamUrl(template, null))
        // A media-origin URL becomes the vauth URL of its last path segment, extension dropped.
        assertEquals("https://stream.example/vauth/abc123",
            vm.resolveFinalStreamUrl("https://media-origin.example/films/abc123.m3u8", "ignored"))
        // Any other URL is kept as it is, whatever the hash.
        assertEquals("https://cdn.example/a.mp4", vm.resolveFinalStreamUrl("https://cdn.example/a.mp4", "x".repeat(60)))
        // Without a URL the hash is used only when it is at least 50 characters and not "mp4".
        val hash = "h".repeat(50)
        assertEquals("https://stream.example/vauth/$hash", vm.resolveFinalStreamUrl("  ", hash))
        assertNull(vm.resolveFinalStreamUrl(null, "h".repeat(49)))
        assertNull(vm.resolveFinalStreamUrl(null, "mp4"))
    }

    @Test
    fun unknownMovieShowsNotAvailable() {
        val (vm, routes) = open("999999")
        g.await("error shown", idle) { shown("Movie not available") }
        assertNull(vm.movieData.value)
        assertTrue(routes.player.isEmpty())
    }
}
