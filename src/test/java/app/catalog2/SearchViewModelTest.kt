package app.catalog2

import android.app.Application
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import app.image.CronetImageLoader
import androidx.test.core.app.ApplicationProvider
import app.cache.room.AdultContinueEntity
import app.cache.room.EntityInsertAdapter
import app.cache.room.LiveChannelNameEntity
import app.epg.CategoryCache
import app.epg.ChannelCache
import app.epg.ChannelNameCache
import app.epg.EpgNowNextFetcher
import app.epg.JsonEpgManager
import app.epg.RoomMetadataCache
import app.parental.ParentalControls
import app.playback.AdultLocalContinueStore
import app.playback.DatabaseHolder
import app.playback.JsonCacheStore
import app.playback.LocalStore
import app.playback.StreamFaultSuppressStore
import app.remoteconfig.RemoteConfigHolder
import app.watched.WatchedManager
import com.drareza.SnapshotApplier
import com.drareza.config.RemoteConfig
import com.drareza.crash.NetworkProber
import com.drareza.crash.StreamErrorReporter
import com.drareza.data.api.AcsApiService
import com.drareza.data.api.ContentApiService
import com.drareza.data.api.SavesApiService
import com.drareza.data.api.V10SearchApiService
import com.drareza.data.local.room.DrareZaRoomDatabase
import com.drareza.data.profile.ProfileManager
import com.drareza.data.profile.UserProfile
import com.drareza.data.repository.ActivityTracker
import com.drareza.data.repository.ContentRepository
import com.drareza.data.repository.CredentialsManager
import com.drareza.data.repository.DeviceInfoCollector
import com.drareza.data.repository.SavesV2Repository
import com.drareza.data.repository.WatchProgressRepository
import com.drareza.network.CronetApiClient
import com.drareza.network.CronetManager
import com.drareza.network.DrareZaMoshi
import com.drareza.player.LivePlayResolver
import dao.AdultContinueDao
import dao.LiveChannelNamesDao
import favorites.ChannelWatchHistory
import favorites.FavoritesManager
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.runBlocking
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import ralravik.CatalogInvalidationBus
import ralravik.ContentFaultCatalogFilter
import ralravik.LiveTvCatalogResolver
import ralravik.VodRailManifestLoader
import store.StreamErrorAckStore
import stubs.backend.BackendServer

/**
 * Search (routes search and search?query=, SearchViewModel) on the backend stand-in: typed text
 * finds movies, series, people and live channels; one character keeps the earlier results; an
 * empty query clears them; the screen (SearchScreen) shows what is typed and opens a title.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SearchViewModelTest {
    @get:Rule(order = 0) val snapshotApplier = SnapshotApplier()
    @get:Rule(order = 1) val compose = createEmptyComposeRule()
    private lateinit var db: DrareZaRoomDatabase
    private lateinit var holder: DatabaseHolder
    private lateinit var vm: SearchViewModel
    private lateinit var profiles: ProfileManager
    private lateinit var app: Application
    private lateinit var cronet: CronetManager

    /** The stores' IO work, ended before the database closes. */
    private val ioScope = CoroutineScope(Dispatchers.IO)

    @Before
    fun setUp() {
        BackendServer.shared().routeAllHere()
        app = ApplicationProvider.getApplicationContext<Application>()
        db = EntityInsertAdapter.createDatabase(app).build()
        val creds = CredentialsManager(app)
        creds.clearAll()
        // Behind the licence check: an active device's values, handed over by the test alone.
        creds.saveAuthTokens("a1-token", "r1-token", 172800L)
        creds.saveAccountNumber("AB-12-CD")
        creds.saveDeviceKey("dk-search-1")
        RemoteConfigHolder.config = RemoteConfig()
        cronet = CronetManager()
        cronet.initialize(app)
        val tracker = ActivityTracker(creds)
        val client = CronetApiClient(cronet, tracker)
        val jsonCache = JsonCacheStore(DatabaseHolder(app), db.getJsonCacheDao())
        val api = ContentApiService(client, creds, jsonCache)
        val moshi = DrareZaMoshi.create()
        val suppress = StreamFaultSuppressStore(db.getStreamFaultSuppressDao(), db.getStreamErrorAckDao(), ioScope)
        val parental = ParentalControls(app)
        val deviceInfo = DeviceInfoCollector(app, parental)
        val reporter = StreamErrorReporter(
            app, AcsApiService(client, creds), creds, NetworkProber(app, deviceInfo), deviceInfo, tracker,
            StreamErrorAckStore(db.getStreamErrorAckDao()), suppress, parental,
        )
        lateinit var repo: ContentRepository
        repo = ContentRepository(
            creds, api, V10SearchApiService(client, creds), JsonEpgManager(app, client, reporter, jsonCache, moshi),
            RoomMetadataCache(app, moshi, db.getMetadataJsonCacheDao()), ChannelCache(app, moshi), CategoryCache(app, moshi),
            jsonCache, reporter, LivePlayResolver(creds), VodRailManifestLoader(api, reporter, tracker, app),
            ContentFaultCatalogFilter(suppress), { LiveTvCatalogResolver(repo) }, CatalogInvalidationBus(),
        )
        holder = DatabaseHolder(app)
        val store = LocalStore(holder)
        val lazyProfiles = dagger.Lazy { profiles }
        val saves = SavesV2Repository(SavesApiService(client, creds), lazyProfiles)
        val favorites = FavoritesManager(lazyProfiles, store, saves)
        val names = ChannelNameCache(lazyProfiles, object : LiveChannelNamesDao {
            override suspend fun upsert(entity: LiveChannelNameEntity) {}
            override suspend fun getForProfile(profileId: String): List<LiveChannelNameEntity> = emptyList()
        })
        val history = ChannelWatchHistory(lazyProfiles, store, names, saves)
        val adult = AdultLocalContinueStore(app, db.getAdultContinueDao())
        val progress = WatchProgressRepository(lazyProfiles, store, saves, adult)
        val watched = WatchedManager(lazyProfiles, store)
        profiles = ProfileManager(app, favorites, progress, watched, history)
        profiles.switchProfile(UserProfile("p-search-1", "Ana"))
        vm = SearchViewModel(repo, progress, favorites, watched, creds, EpgNowNextFetcher(client), app)
    }

    @After
    fun tearDown() {
        // The view model's collectors (favourites, watched) end before the database closes.
        val job = vm.viewModelScope.coroutineContext[Job]!!
        job.cancel()
        await("view model ended") { job.isCompleted }
        runBlocking { ioScope.coroutineContext[Job]!!.cancelAndJoin() }
        holder.helper.close()
        db.close()
    }

    private fun await(what: String, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (cond()) return
            Thread.sleep(20)
        } while (System.currentTimeMillis() < end)
        throw AssertionError("timed out: $what")
    }

    @Test
    fun typedTextFindsTitlesPeopleAndChannels() {
        vm.updateQuery("harbour")
        await("harbour") { !vm.seriesLoading.value && vm.series.value.isNotEmpty() }
        assertEquals(listOf("501"), vm.series.value.map { it.seriesId })
        assertTrue(vm.liveChannels.value.any { it.name == "Harbour TV" })

        vm.updateQuery("ada")
        await("ada") { !vm.peopleLoading.value && vm.people.value.isNotEmpty() }
        assertEquals("Ada Marlowe", vm.people.value.first().name)
        assertEquals(9001, vm.people.value.first().id)

        vm.updateQuery("copper")
        await("copper") { !vm.moviesLoading.value && vm.movies.value.isNotEmpty() }
        assertEquals("101", vm.movies.value.first().streamId)
        // Movies are listed by title.
        assertEquals(vm.movies.value.map { it.name }.sorted(), vm.movies.value.map { it.name })
    }

    @Test
    fun oneCharacterKeepsResultsAndAnEmptyQueryClearsThem() {
        vm.updateQuery("copper")
        await("copper") { !vm.moviesLoading.value && vm.movies.value.isNotEmpty() }
        // One character neither searches nor clears.
        vm.updateQuery("c")
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(vm.movies.value.isNotEmpty())
        // An empty query shows nothing: every list is cleared.
        vm.updateQuery("")
        assertTrue(vm.movies.value.isEmpty())
        assertTrue(vm.series.value.isEmpty())
        assertTrue(vm.people.value.isEmpty())
        assertEquals("", vm.query.value)
        // submitQuery searches what is typed, even when it is short.
        vm.updateQuery("x")
        vm.submitQuery()
        await("submit") { !vm.moviesLoading.value }
    }

    @Test
    @Config(application = Application::class, qualifiers = "w1280dp-h720dp-land")
    fun typingIntoTheSearchScreenShowsResultsAndOpensASeries() {
        val opened = mutableListOf<String>()
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent {
            SearchScreen(
                null, {}, { route, q -> opened += "live:$route:$q" }, { opened += "movie:${it.streamId}" },
                { opened += "series:${it.seriesId}" }, { id, name -> opened += "person:$id:$name" }, {},
                CronetImageLoader(app, cronet), vm,
            )
        }
        compose.waitForIdle()
        compose.onNodeWithText("Enter a search term").assertExists()
        compose.onNode(hasSetTextAction()).performTextInput("harbour")
        await("harbour") { !vm.seriesLoading.value && vm.series.value.isNotEmpty() }
        compose.waitForIdle()
        // Sections with results carry their count; the series card opens the series detail.
        compose.onNodeWithText("TV Series (1)").assertExists()
        compose.onNodeWithText("Harbour TV").assertExists()
        compose.onNodeWithText("Harbour Lights").performClick()
        assertEquals(listOf("series:501"), opened)

        // A search error is shown once as a toast, then cleared.
        vm.playTeamChannel(vm.liveChannels.value.first().copy(streamId = " ")) { opened += it }
        compose.waitForIdle()
        await("toast") { ShadowToast.getTextOfLatestToast() == "Team channel is not available to play yet" }
        compose.waitForIdle()
        assertNull(vm.searchError.value)
        assertEquals(listOf("series:501"), opened)
    }
}
