package app.seriesdetail

import android.app.Application
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onParent
import androidx.compose.ui.test.performClick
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
import app.watched.MediaType
import com.drareza.data.profile.UserProfile
import com.drareza.SnapshotApplier
import favorites.ContentType
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The series detail route's screen (SeriesDetailScreen + SeriesDetailViewModel, as ServiceProvider
 * slot 17 builds it) on the backend stand-in's series 501: its seasons and episodes load, the last
 * watched episode is selected with its saved position, a played-through episode shows its watched
 * mark, the started one offers to resume at its saved position, the favourite toggles in My List
 * and back leaves the screen.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, qualifiers = "w960dp-h540dp")
@OptIn(ExperimentalTestApi::class)
class SeriesDetailFlowTest {
    @get:Rule(order = 0) val snapshotApplier = SnapshotApplier()
    @get:Rule(order = 1) val compose = createEmptyComposeRule()

    private lateinit var g: CatalogGraph
    private val store = ViewModelStore()

    @Before
    fun setUp() {
        g = CatalogGraph(ApplicationProvider.getApplicationContext(), "dk-sdetail-1")
    }

    @After
    fun tearDown() {
        store.clear()
        g.close()
    }

    @Test
    fun seasonsResumeEpisodeFavouriteAndBack() {
        // Season 1, episode 1 was played to its end credits (96%: a watched mark) ...
        runBlocking {
            g.progress.saveProgress("episode", "501_s1_e1", 2_600_000L, 2_700_000L, "Arrival", null,
                seriesId = "501", seasonNumber = 1, episodeNumber = 1)
        }
        Thread.sleep(5)
        // ... then two minutes of season 1, episode 2 were watched.
        runBlocking {
            g.progress.saveProgress("episode", "501-s1e2", 125_000L, 2_640_000L, "Low Tide", null,
                seriesId = "501", seasonNumber = 1, episodeNumber = 2)
        }
        val vm = ViewModelProvider(store, viewModelFactory {
            initializer { SeriesDetailViewModel(g.repo, g.favorites, g.progress, g.watched, g.tracker, g.profileApi(), g.profiles) }
        })[SeriesDetailViewModel::class.java]
        val loader = CronetImageLoader(g.app, g.cronet)
        var backs = 0
        val routes = mutableListOf<String>()
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent {
            SeriesDetailScreen("501", { routes += it }, { backs++ }, loader, null, null, null, null, vm)
        }
        val idle = { compose.waitForIdle() }

        g.await("series", idle) { vm.seriesInfo.value != null && !vm.isLoading.value }
        val info = vm.seriesInfo.value!!
        assertEquals("Harbour Lights", info.name)
        val seasons = info.seasons.orEmpty()
        assertEquals(listOf(1, 2), seasons.map { it.seasonNumber })
        compose.onNodeWithText("Low Tide").assertExists()

        // The last watched episode is the selection, at its saved position.
        val lowTide = seasons[0].episodes.orEmpty().first { it.episodeNum == 2 }
        g.await("resume", idle) { vm.selectedEpisodeIdFlow.value == lowTide.id }
        assertEquals(1, vm.selectedSeason.value?.seasonNumber)
        assertEquals(125_000L, vm.positionMsFlow.value)

        // The played-through episode carries the watched mark with when it was watched; no other does.
        assertEquals("501_s1_e1", seasons[0].episodes.orEmpty()[0].id)
        g.await("watched mark", idle) { compose.onAllNodesWithText("Watched Just now").fetchSemanticsNodes().isNotEmpty() }
        assertEquals(1, compose.onAllNodes(hasText("Watched", substring = true) and !hasText("Also Watched", substring = true)).fetchSemanticsNodes().size)
        // The started episode asks first, and resumes at its saved position.
        compose.onNodeWithText("Low Tide").onParent().requestFocus()
        compose.onNodeWithText("Low Tide").onParent().performKeyInput { pressKey(Key.DirectionCenter) }
        idle()
        compose.onNodeWithText("Resume from 2m 5s").performClick()
        idle()
        assertEquals(1, routes.size)
        assertTrue(routes[0], routes[0].contains("startPosition=125000") && routes[0].contains("episodeNumber=2"))

        // The favourite toggles the series in My List, and back.
        assertFalse(g.favorites.isFavorite("501", ContentType.SERIES))
        vm.toggleFavorite()
        g.await("favourite", idle) { g.favorites.isFavorite("501", ContentType.SERIES) && vm.isFavoriteFlow.value }
        activity.onBackPressedDispatcher.onBackPressed()
        idle()
        assertEquals(1, backs)
    }

    @Test
    fun anEpisodeMarkedWatchedKeepsItsMarkWhenTheProfileLoadsAgain() {
        g.profiles.switchProfile(UserProfile("7000940", "Ana"))
        assertTrue(runBlocking { g.watched.markWatched("501_s1_e2", MediaType.EPISODE) })
        // Episode 1 played through: its mark shows that the list was read again.
        runBlocking { g.progress.saveProgress("episode", "501_s1_e1", 2_600_000L, 2_700_000L, "Arrival", null) }
        g.profiles.switchProfile(UserProfile("7000940", "Ana"))
        g.await("reload") { g.watched.isWatched("501_s1_e1", MediaType.EPISODE) }
        assertTrue(g.watched.isWatched("501_s1_e2", MediaType.EPISODE))
    }
}
