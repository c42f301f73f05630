package app.browse

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import app.epg.ChannelNameCache
import app.parental.AdultContentRegistry
import app.parental.ParentalControls
import app.playback.AdultLocalContinueStore
import app.playback.DatabaseHolder
import app.playback.LocalStore
import app.remoteconfig.RemoteConfigHolder
import app.watched.WatchedManager
import com.drareza.SnapshotApplier
import com.drareza.config.RemoteConfig
import com.drareza.data.api.HApiService
import com.drareza.data.api.SApiService
import com.drareza.data.api.SavesApiService
import com.drareza.data.profile.ProfileManager
import com.drareza.data.profile.UserProfile
import com.drareza.data.repository.ActivityTracker
import com.drareza.data.repository.CredentialsManager
import com.drareza.data.repository.SavesV2Repository
import com.drareza.data.repository.WatchProgressRepository
import com.drareza.network.CronetApiClient
import com.drareza.network.CronetManager
import app.cache.room.AdultContinueEntity
import app.cache.room.LiveChannelNameEntity
import dao.AdultContinueDao
import dao.LiveChannelNamesDao
import favorites.ChannelWatchHistory
import favorites.FavoritesManager
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.backend.BackendServer
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import app.image.CronetImageLoader
import app.player.ui.NavigationBarEntryPoint
import dagger.hilt.internal.GeneratedComponent
import dagger.hilt.internal.GeneratedComponentManager
import org.robolectric.Robolectric

/**
 * The application the screen test runs in: it hands the navigation bar its entry point (the
 * current profile), as the app's DI component does.
 */
class BrowseTestApp : Application(), GeneratedComponentManager<Any> {
    var profiles: ProfileManager? = null
    override fun generatedComponent(): Any = object : GeneratedComponent, NavigationBarEntryPoint {
        override fun profileManager(): ProfileManager = profiles!!
    }
}

/**
 * VOD browse (route home -> MainScreen, VodBrowseViewModel on the h-API; movies/series on the
 * m-/s-API) on the backend stand-in: home rails and tag chips, a tag's titles, a search, a rail's
 * full list, a card marked favourite, and the rules of paging and of the series section.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class VodBrowseTest {
    @get:Rule(order = 0) val snapshotApplier = SnapshotApplier()
    @get:Rule(order = 1) val compose = createEmptyComposeRule()

    private lateinit var holder: DatabaseHolder
    private lateinit var client: CronetApiClient
    private lateinit var creds: CredentialsManager
    private lateinit var app: Application
    private lateinit var favorites: FavoritesManager
    private lateinit var progress: WatchProgressRepository
    private lateinit var profiles: ProfileManager

    @Before
    fun setUp() {
        BackendServer.shared().routeAllHere()
        app = ApplicationProvider.getApplicationContext()
        creds = CredentialsManager(app)
        creds.clearAll()
        // Behind the licence check: an active device's values, handed over by the test alone.
        creds.saveAuthTokens("a1-token", "r1-token", 172800L)
        creds.saveAccountNumber("AB-12-CD")
        creds.saveDeviceKey("dk-browse-1")
        RemoteConfigHolder.config = RemoteConfig()
        val cronet = CronetManager()
        cronet.initialize(app)
        client = CronetApiClient(cronet, ActivityTracker(creds))
        holder = DatabaseHolder(app)
        val store = LocalStore(holder)
        val lazyProfiles = dagger.Lazy { profiles }
        val saves = SavesV2Repository(SavesApiService(client, creds), lazyProfiles)
        favorites = FavoritesManager(lazyProfiles, store, saves)
        val names = ChannelNameCache(lazyProfiles, object : LiveChannelNamesDao {
            override suspend fun upsert(entity: LiveChannelNameEntity) {}
            override suspend fun getForProfile(profileId: String): List<LiveChannelNameEntity> = emptyList()
        })
        val history = ChannelWatchHistory(lazyProfiles, store, names, saves)
        val adult = AdultLocalContinueStore(app, object : AdultContinueDao {
            override fun adultContinueCount(): Int = 0
            override fun adultContinueListAll(): List<AdultContinueEntity> = emptyList()
            override fun adultContinueUpsert(entity: AdultContinueEntity) {}
            override fun adultContinueDelete(id: String) {}
            override fun adultContinueDeleteOldest(limit: Int) {}
        })
        progress = WatchProgressRepository(lazyProfiles, store, saves, adult)
        profiles = ProfileManager(app, favorites, progress, WatchedManager(lazyProfiles, store), history)
        profiles.switchProfile(UserProfile("p-browse-1", "Ana"))
        (app as? BrowseTestApp)?.profiles = profiles
    }

    @After
    fun tearDown() {
        holder.helper.close()
    }

    private fun await(what: String, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        do {
            // Advances the main looper's clock too, so the 350 ms search debounce runs.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (cond()) return
            Thread.sleep(20)
        } while (System.currentTimeMillis() < end)
        throw AssertionError("timed out: $what")
    }

    private fun home() = VodBrowseViewModel(
        HApiService(client, creds), progress, ParentalControls(app), AdultContentRegistry(app), favorites, BrowseSection.HOME,
    )

    private fun awaitResults(vm: BrowseViewModel, version: Int) =
        await("results v$version") { vm.state.value.resultsVersion == version && !vm.state.value.isLoadingResults }

    @Test
    fun homeRailsTagChipsAndATagsTitles() {
        val vm = home()
        await("home") { !vm.state.value.isLoadingHome && vm.state.value.tags.isNotEmpty() }
        val s = vm.state.value
        // Curated rails first, in the server's order, then one rail per tag.
        assertEquals(listOf("Trending Now", "New Releases", "Family Night", "Top Series"), s.homeRails.take(4).map { it.title })
        val trending = s.homeRails.first()
        assertEquals("trending", trending.id)
        assertEquals(listOf("103", "501", "101", "502", "106", "110"), trending.cards.map { it.id })
        assertTrue(trending.cards[1].isSeries)
        assertTrue(s.homeRails.any { it.tag == "drama" && it.id == "tag:drama" })
        assertTrue(s.tags.map { it.slug }.containsAll(listOf("drama", "action", "scifi", "family")))

        // Selecting a tag lists all its titles, movies and series, under the chip's label.
        vm.selectTag("drama", null)
        awaitResults(vm, 1)
        val r = vm.state.value
        assertEquals("drama", r.selectedTag)
        assertEquals(setOf("101", "102", "107", "109", "501", "504"), r.resultTitles.map { it.id }.toSet())
        assertEquals(6, r.resultTotal)
        assertEquals(setOf("501", "504"), r.resultTitles.filter { it.isSeries }.map { it.id }.toSet())
        // Nothing is left to page in: loading more is a no-op.
        vm.loadMoreResults()
        assertFalse(vm.state.value.isLoadingMore)

        // Clearing the filter goes back to the rails.
        vm.clearTagFilter()
        assertEquals(null, vm.state.value.selectedTag)
        assertTrue(vm.state.value.resultTitles.isEmpty())
    }

    @Test
    fun searchOpenRailAndFavourite() {
        val vm = home()
        await("home") { !vm.state.value.isLoadingHome }

        // A typed query is sent after the debounce; results are labelled with it in quotes.
        vm.setQuery("copper")
        await("search") { vm.state.value.resultsVersion == 1 && !vm.state.value.isLoadingResults }
        assertEquals("\"copper\"", vm.state.value.resultLabel)
        assertEquals("The Copper Road", vm.state.value.resultTitles.first().title)
        // An empty query clears the results.
        vm.clearQuery()
        assertTrue(vm.state.value.resultTitles.isEmpty())
        assertEquals("", vm.state.value.query)

        // A rail's title opens its whole list, labelled with the rail's title.
        val rail = vm.state.value.homeRails.first { it.id == "family_night" }
        val version = vm.openRail(rail)
        awaitResults(vm, version)
        assertEquals("family_night", vm.state.value.selectedRailKey)
        assertEquals("Family Night", vm.state.value.resultLabel)
        assertEquals(listOf("104", "108", "110", "503"), vm.state.value.resultTitles.map { it.id })

        // A held select key on a card saves it as a favourite; the card shows the mark.
        vm.toggleFavorite(rail.cards.first())
        await("favourite") { vm.favoritesVersion.value == 1 && "104" in vm.state.value.favoriteIds }
    }

    @Test
    fun theSeriesSectionListsOnlySeries() {
        val vm = VodBrowseStateViewModel(
            SApiService(client, creds), progress, ParentalControls(app), AdultContentRegistry(app), favorites, BrowseSection.SERIES,
        )
        await("series home") { !vm.state.value.isLoadingHome && vm.state.value.tags.isNotEmpty() }
        val cards = vm.state.value.homeRails.flatMap { it.cards }
        assertTrue(cards.isNotEmpty())
        assertTrue(cards.all { it.isSeries && it.id.startsWith("50") })
        // Tags of the series scope only ("action" has one series, The Long Watch).
        vm.selectTag("action", null)
        awaitResults(vm, 1)
        assertEquals(listOf("504"), vm.state.value.resultTitles.map { it.id })
    }

    @Test
    @Config(application = BrowseTestApp::class)
    fun theHomeScreenShowsTheRailsAndOpensATitle() {
        val vm = home()
        val cronet = CronetManager()
        cronet.initialize(app)
        val opened = mutableListOf<String>()
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent {
            MainScreen(
                { opened += "movie:$it" }, { opened += "series:$it" }, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {},
                CronetImageLoader(app, cronet), vm,
            )
        }
        await("home") { !vm.state.value.isLoadingHome && vm.state.value.tags.isNotEmpty() }
        compose.waitForIdle()
        compose.onNodeWithText("Trending Now").assertExists()
        // The tag chips, "All" first.
        compose.onNodeWithText("All").assertExists()
        // A movie card opens the movie detail, a series card the series detail, by id.
        compose.onAllNodesWithText("Orbit of Glass")[0].performClick()
        compose.onAllNodesWithText("Harbour Lights")[0].performClick()
        assertEquals(listOf("movie:103", "series:501"), opened)
    }
}
