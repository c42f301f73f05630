package app.seriesdetail

import android.app.Application
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isFocused
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onParent
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.pressKey
import androidx.compose.ui.test.requestFocus
import androidx.test.core.app.ApplicationProvider
import app.cache.room.EntityInsertAdapter
import app.image.CronetImageLoader
import app.playback.DatabaseHolder
import app.playback.JsonCacheStore
import com.drareza.SnapshotApplier
import com.drareza.data.api.ContentApiService
import com.drareza.data.api.SeriesEpisodeProgressItem
import com.drareza.data.local.room.DrareZaRoomDatabase
import com.drareza.data.model.Season
import com.drareza.data.model.SeriesInfo
import com.drareza.data.repository.ActivityTracker
import com.drareza.data.repository.CredentialsManager
import com.drareza.network.CronetApiClient
import com.drareza.network.CronetManager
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
import stubs.backend.BackendServer

/**
 * The series detail's seasons and episodes on the backend stand-in's series 501 (CDN detail JSON
 * -> CdnSeriesDetail.toSeriesInfo): season tabs switch the episode rail, OK on an unwatched episode
 * opens the player from the start, OK on a half-watched one offers the resume dialog, whose two
 * buttons open the player at the saved position or from the start.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, qualifiers = "w960dp-h540dp")
@OptIn(ExperimentalTestApi::class)
class SeriesDetailScreenTest {
    @get:Rule(order = 0) val snapshotApplier = SnapshotApplier()
    @get:Rule(order = 1) val compose = createEmptyComposeRule()

    private lateinit var db: DrareZaRoomDatabase
    private lateinit var service: ContentApiService
    private lateinit var loader: CronetImageLoader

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
        loader = CronetImageLoader(app, cronet)
    }

    @After
    fun tearDown() {
        db.close()
    }

    private fun episodeNode(title: String) = compose.onNodeWithText(title).onParent()

    @Test
    fun seasonTabsEpisodesAndResumeDialog() {
        val info: SeriesInfo = runBlocking { service.getCdnSeriesDetail("501").getOrThrow() }.toSeriesInfo()
        val seasons = info.seasons.orEmpty()
        assertTrue("two seasons", seasons.size >= 2)
        val first = seasons[0].episodes.orEmpty()
        val fresh = first[0]
        val started = first[1]
        // Half of the second episode was watched.
        val progress = mapOf(started.id to SeriesEpisodeProgressItem(started.id, positionMs = 125_000, durationMs = 250_000))

        var season: Season by mutableStateOf(seasons[0])
        val routes = mutableListOf<String>()
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent {
            Column {
                SeriesDetailBody(
                    seriesId = info.seriesId.orEmpty(), info = info, season = season, imageLoader = loader,
                    onNavigateToPlayer = { routes += it },
                    onSelectSeason = { n -> season = seasons.first { it.seasonNumber == n } },
                    isEpisodeWatched = { _, _, _ -> false }, getEpisodeWatchedAgo = { null },
                    episodeFocusRequesters = emptyMap(), episodeProgressMap = progress, restoreEpisodeId = null,
                    onEpisodeFocused = { _, _, _ -> },
                    seasonTabFocusRequester = FocusRequester(), aboveSeasonTabsFocusRequester = FocusRequester(),
                    episodesFocusRequester = FocusRequester(), belowEpisodesFocusRequester = FocusRequester(),
                )
            }
        }
        compose.waitForIdle()

        // An episode never started goes straight to the player, with no start position.
        episodeNode(fresh.title!!).requestFocus()
        episodeNode(fresh.title!!).performKeyInput { pressKey(Key.DirectionCenter) }
        compose.waitForIdle()
        assertEquals(1, routes.size)
        assertTrue(routes[0], routes[0].startsWith("player/episode/"))
        assertTrue(routes[0], routes[0].contains("seasonNumber=1") && routes[0].contains("episodeNumber=1"))
        assertFalse(routes[0], routes[0].contains("startPosition="))

        // Right moves to the next episode; being half-watched, it asks first: resume at 2m 5s ...
        episodeNode(fresh.title!!).performKeyInput { pressKey(Key.DirectionRight) }
        compose.waitForIdle()
        compose.onNode(isFocused()).assert(hasAnyDescendant(hasText(started.title!!)))
        compose.onNode(isFocused()).performKeyInput { pressKey(Key.DirectionCenter) }
        compose.waitForIdle()
        compose.onNodeWithText("Resume from 2m 5s").performClick()
        compose.waitForIdle()
        assertEquals(2, routes.size)
        assertTrue(routes[1], routes[1].contains("startPosition=125000") && routes[1].contains("episodeNumber=2"))

        // ... or start over.
        episodeNode(started.title!!).requestFocus()
        episodeNode(started.title!!).performKeyInput { pressKey(Key.DirectionCenter) }
        compose.waitForIdle()
        compose.onNodeWithText("Start over").performClick()
        compose.waitForIdle()
        assertEquals(3, routes.size)
        assertFalse(routes[2], routes[2].contains("startPosition="))

        // The second season's tab swaps the rail to its episodes.
        val second = seasons[1]
        compose.onNodeWithText("Season ${second.seasonNumber}").performClick()
        compose.waitForIdle()
        assertEquals(second.seasonNumber, season.seasonNumber)
        compose.onNodeWithText(second.episodes.orEmpty()[0].title!!).assertExists()
    }
}
