package app.home

import android.app.Application
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.assertIsFocused
import androidx.compose.ui.test.isFocused
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.pressKey
import androidx.compose.ui.test.requestFocus
import androidx.test.core.app.ApplicationProvider
import app.cache.room.EntityInsertAdapter
import app.playback.DatabaseHolder
import app.playback.JsonCacheStore
import com.drareza.data.api.ContentApiService
import com.drareza.data.api.RailsCdnFolders
import com.drareza.data.local.room.DrareZaRoomDatabase
import com.drareza.data.model.VodRailItem
import com.drareza.data.repository.ActivityTracker
import com.drareza.data.repository.CredentialsManager
import com.drareza.network.CronetApiClient
import com.drareza.network.CronetManager
import favorites.ContentType
import favorites.FavoriteItem
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.backend.BackendServer

/**
 * The rail home on the backend stand-in's data: the home rail manifest and each shown rail's first
 * chunk (as HomeViewModel loads them: HomeRules.withRailChunk), drawn by HomeContent; the remote's
 * arrows move along a rail and between rails, OK opens a movie or a series; a favourite channel
 * opens its channel.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@OptIn(ExperimentalTestApi::class)
class HomeRailsScreenTest {
    @get:Rule val compose = createEmptyComposeRule()

    private lateinit var db: DrareZaRoomDatabase
    private lateinit var service: ContentApiService

    @Before
    fun setUp() {
        BackendServer.shared().routeAllHere()
        val app = ApplicationProvider.getApplicationContext<Application>()
        db = EntityInsertAdapter.createDatabase(app).build()
        val creds = CredentialsManager(app)
        val cronet = CronetManager()
        cronet.initialize(app)
        service = ContentApiService(CronetApiClient(cronet, ActivityTracker(creds)), creds,
            JsonCacheStore(DatabaseHolder(app), db.getJsonCacheDao()))
    }

    @After
    fun tearDown() {
        db.close()
    }

    private fun loadRails(): List<CategoryRail> = runBlocking {
        val manifest = service.getVodRailManifest(1, 1, RailsCdnFolders.RAIL_MANIFESTS_HOME).getOrThrow()
        var rails: List<CategoryRail> = manifest.rails.sortedBy { it.position }.map { CategoryRail(it.chunk1Url) }
        for (i in 0 until minOf(2, rails.size)) {
            val chunk = service.getVodRailItemsByUrl(rails[i].chunk1Url).getOrThrow()
            val c = chunk.chunk.toIntOrNull() ?: 1
            val t = chunk.totalChunks.toIntOrNull() ?: 1
            rails = HomeRules.withRailChunk(rails, i, chunk.itemList(), c < t, chunk.title, chunk.uuid, c, t)
        }
        rails
    }

    @Test
    fun railsLoadFocusMovesAndOkOpensMovieSeriesOrChannel() {
        val rails = loadRails()
        assertTrue("two rails loaded", rails.size >= 2 && rails[0].isLoaded && rails[1].isLoaded)
        val first = rails[0].items.filterIsInstance<VodRailItem>()
        val second = rails[1].items.filterIsInstance<VodRailItem>()
        assertTrue(first.size >= 2 && second.isNotEmpty())

        val opened = mutableListOf<String>()
        val shown = mutableListOf<Int>()
        val favourite = FavoriteItem("ch7", ContentType.LIVE_TV, "News 24", null, "7001", 5L, null, null, null)
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent {
            HomeContent(
                title = "Home", rails = rails, continueMovies = emptyList(), continueEpisodes = emptyList(),
                favorites = listOf(favourite), heroAds = emptyList(), error = null, loading = false,
                onOpenMovie = { opened += "movie:$it" }, onOpenSeries = { opened += "series:$it" },
                onOpenChannel = { opened += "channel:$it" }, onRailShown = { shown += it }, onRailEnd = {},
            )
        }
        compose.waitForIdle()
        compose.onNodeWithText(rails[0].categoryName).assertExists()
        assertTrue(shown.containsAll(listOf(0, 1)))

        val tag0 = "rail:0:" + first[0].type + ":" + first[0].id
        val tag1 = "rail:0:" + first[1].type + ":" + first[1].id
        compose.onNodeWithTag(tag0).requestFocus()
        compose.onNodeWithTag(tag0).assertIsFocused()
        compose.onNodeWithTag(tag0).performKeyInput { pressKey(Key.DirectionRight) }
        compose.onNodeWithTag(tag1).assertIsFocused()
        compose.onNodeWithTag(tag1).performKeyInput { pressKey(Key.DirectionCenter) }
        compose.onNodeWithTag(tag1).performKeyInput { pressKey(Key.DirectionDown) }
        // Down lands on the card of the next rail under the focused one
        val below = compose.onNode(isFocused()).fetchSemanticsNode().config[SemanticsProperties.TestTag]
        assertTrue(below, below.startsWith("rail:1:"))
        val (_, _, belowType, belowId) = below.split(":")
        assertTrue(second.any { it.id == belowId })
        compose.onNodeWithTag(below).performKeyInput { pressKey(Key.DirectionCenter) }

        compose.onNodeWithTag("fav:LIVE_TV:ch7").requestFocus()
        compose.onNodeWithTag("fav:LIVE_TV:ch7").performKeyInput { pressKey(Key.DirectionCenter) }

        assertEquals(listOf(HomeRules.destinationOf(first[1].type) + ":" + first[1].id,
            HomeRules.destinationOf(belowType) + ":" + belowId, "channel:7001"), opened)
    }
}
