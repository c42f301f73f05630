package app.home

import android.app.Application
import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.test.core.app.ApplicationProvider
import app.cache.room.AdultContinueEntity
import app.cache.room.EntityInsertAdapter
import app.cache.room.LiveChannelNameEntity
import app.catalog.BrowseMemoryCoordinator
import app.epg.CategoryCache
import app.epg.ChannelCache
import app.epg.ChannelNameCache
import app.epg.EpgNowNextFetcher
import app.epg.JsonEpgManager
import app.epg.RoomMetadataCache
import app.parental.AdultContentRegistry
import app.parental.ParentalControls
import app.playback.AdultLocalContinueStore
import app.playback.DatabaseHolder
import app.playback.JsonCacheStore
import app.playback.LocalStore
import app.playback.StreamFaultSuppressStore
import app.remoteconfig.RemoteConfigHolder
import app.remoteconfig.RemoteConfigManager
import app.watched.WatchedManager
import com.drareza.config.RemoteConfig
import com.drareza.crash.NetworkProber
import com.drareza.crash.StreamErrorReporter
import com.drareza.data.api.AcsApiService
import com.drareza.data.api.ContentApiService
import com.drareza.data.api.SavesApiService
import com.drareza.data.api.V10SearchApiService
import com.drareza.data.local.room.DrareZaRoomDatabase
import com.drareza.data.model.VodRailItem
import com.drareza.data.profile.ProfileManager
import com.drareza.data.profile.UserProfile
import com.drareza.data.repository.ActivityTracker
import com.drareza.data.repository.CatalogJsonSyncCoordinator
import com.drareza.data.repository.ContentFavoritesRepository
import com.drareza.data.repository.ContentRepository
import com.drareza.data.repository.CredentialsManager
import com.drareza.data.repository.DeviceInfoCollector
import com.drareza.data.repository.HeroAdRepository
import com.drareza.data.repository.PlaybackSavesSyncCoordinator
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
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import ralravik.CatalogInvalidationBus
import ralravik.ContentFaultCatalogFilter
import ralravik.LiveTvCatalogResolver
import ralravik.VodRailManifestLoader
import store.StreamErrorAckStore
import stubs.backend.BackendServer
import java.time.Duration

/**
 * HomeViewModel on the backend stand-in's data, built from the program's own classes as the DI
 * component wires them (ServiceProvider slot 4): the B2C session is set up (stream base found),
 * then the rail manifest and the first rail's chunk load and the home hero ads arrive (continue
 * watching and the favourites are MyTvOpenTest's, through the program); progress changes refresh continue watching until a storm pauses them; the
 * rails are released while a player is in front and reloaded after. Without a B2C token the
 * connection message is shown and nothing loads.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HomeViewModelTest {
    private lateinit var app: Application
    private lateinit var db: DrareZaRoomDatabase
    private lateinit var holder: DatabaseHolder
    private lateinit var creds: CredentialsManager
    private lateinit var progress: WatchProgressRepository
    private lateinit var favorites: FavoritesManager
    private lateinit var profiles: ProfileManager
    private lateinit var jsonCache: JsonCacheStore
    private val browseMemory = BrowseMemoryCoordinator()
    private val store = ViewModelStore()

    @Before
    fun setUp() {
        BackendServer.shared().routeAllHere()
        app = ApplicationProvider.getApplicationContext()
        db = EntityInsertAdapter.createDatabase(app).build()
        holder = DatabaseHolder(app)
        creds = CredentialsManager(app)
        creds.clearAll()
        // Behind the licence check: an active device's values, handed over by the test alone.
        creds.saveAuthTokens("a1-token", "r1-token", 172800L)
        creds.saveAccountNumber("AB-12-CD")
        creds.saveDeviceKey("dk-home-1")
        RemoteConfigHolder.config = RemoteConfig()
    }

    @After
    fun tearDown() {
        store.clear()
        RemoteConfigHolder.config = RemoteConfig()
        db.close()
        holder.helper.close()
    }

    private fun homeViewModel(): HomeViewModel {
        val cronet = CronetManager()
        cronet.initialize(app)
        val tracker = ActivityTracker(creds)
        val client = CronetApiClient(cronet, tracker)
        jsonCache = JsonCacheStore(holder, db.getJsonCacheDao())
        val api = ContentApiService(client, creds, jsonCache)
        val moshi = DrareZaMoshi.create()
        RemoteConfigManager(app, client, moshi, db.getRemoteConfigDao()).loadConfig(CoroutineScope(Dispatchers.IO))
        val suppress = StreamFaultSuppressStore(db.getStreamFaultSuppressDao(), db.getStreamErrorAckDao(), CoroutineScope(Dispatchers.IO))
        val parental = ParentalControls(app)
        val deviceInfo = DeviceInfoCollector(app, parental)
        val reporter = StreamErrorReporter(
            app, AcsApiService(client, creds), creds, NetworkProber(app, deviceInfo), deviceInfo, tracker,
            StreamErrorAckStore(db.getStreamErrorAckDao()), suppress, parental,
        )
        val bus = CatalogInvalidationBus()
        val categories = CategoryCache(app, moshi)
        val rails = VodRailManifestLoader(api, reporter, tracker, app)
        lateinit var repo: ContentRepository
        repo = ContentRepository(
            creds, api, V10SearchApiService(client, creds), JsonEpgManager(app, client, reporter, jsonCache, moshi),
            RoomMetadataCache(app, moshi, db.getMetadataJsonCacheDao()), ChannelCache(app, moshi), categories,
            jsonCache, reporter, LivePlayResolver(creds), rails,
            ContentFaultCatalogFilter(suppress), { LiveTvCatalogResolver(repo) }, bus,
        )
        val localStore = LocalStore(holder)
        val lazyProfiles = dagger.Lazy { profiles }
        val saves = SavesV2Repository(SavesApiService(client, creds), lazyProfiles)
        favorites = FavoritesManager(lazyProfiles, localStore, saves)
        val names = ChannelNameCache(lazyProfiles, object : LiveChannelNamesDao {
            override suspend fun upsert(entity: LiveChannelNameEntity) {}
            override suspend fun getForProfile(profileId: String): List<LiveChannelNameEntity> = emptyList()
        })
        val history = ChannelWatchHistory(lazyProfiles, localStore, names, saves)
        val adult = AdultLocalContinueStore(app, object : AdultContinueDao {
            override fun adultContinueCount(): Int = 0
            override fun adultContinueListAll(): List<AdultContinueEntity> = emptyList()
            override fun adultContinueUpsert(entity: AdultContinueEntity) {}
            override fun adultContinueDelete(id: String) {}
            override fun adultContinueDeleteOldest(limit: Int) {}
        })
        progress = WatchProgressRepository(lazyProfiles, localStore, saves, adult)
        val watched = WatchedManager(lazyProfiles, localStore)
        profiles = ProfileManager(app, favorites, progress, watched, history)
        profiles.switchProfile(UserProfile("p-home-1", "Ana"))
        val sync = PlaybackSavesSyncCoordinator(client, creds, lazyProfiles, tracker, saves, localStore,
            dagger.Lazy { progress }, dagger.Lazy { favorites }, dagger.Lazy { history })
        val catalogSync = CatalogJsonSyncCoordinator(client, jsonCache, tracker, categories, dagger.Lazy { rails }, bus)
        val factory = viewModelFactory {
            initializer {
                HomeViewModel(
                    repo, progress, sync, ContentFavoritesRepository(app), favorites, watched, history, tracker, creds, app,
                    lazyProfiles, reporter, HeroAdRepository(), LiveTvCatalogResolver(repo), names, EpgNowNextFetcher(client),
                    api, parental, AdultContentRegistry(app), browseMemory, bus, catalogSync,
                )
            }
        }
        return ViewModelProvider(store, factory)[HomeViewModel::class.java]
    }

    /** Runs the main looper (the view model's scope) until [done] holds or 30 s have passed. */
    private fun settle(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 30_000
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
    }

    /** The catalog's epochs, read off the main thread: a sync holding the store's lock resumes there. */
    private fun epochs(): Map<String, Long> {
        val read = CoroutineScope(Dispatchers.IO).async { jsonCache.loadAllEntries() }
        while (!read.isCompleted) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        return runBlocking { read.await() }
    }

    @Test
    fun b2cSessionThenRailsAndHeroAds() {
        creds.saveServerUrl("osp2.example")
        creds.saveB2CToken("test-token")
        val vm = homeViewModel()

        settle { vm.heroAds.value != null && vm.railsState.value.firstOrNull()?.isLoaded == true && "m000" in epochs() }

        // entering home synced the catalog's epochs (the mapping's own among them)
        assertTrue("m000" in epochs())
        // B2C session: the stream base was discovered and no error is shown
        assertTrue(vm.hydrationEnabledState.value)
        assertTrue(creds.getStreamBaseUrl().orEmpty().startsWith("http"))
        assertNull(vm.selectedRailState.value)
        assertFalse(vm.loadingState.value)
        // rails: the home manifest's rails, the first with its first chunk's items
        val rails = vm.railsState.value
        assertTrue(rails.size >= 2)
        assertTrue(rails[0].items.filterIsInstance<VodRailItem>().isNotEmpty())
        // the home's hero ad
        assertTrue(vm.heroAds.value!!.ads.single().backdropUrl.contains("/promotions/hero_ads/"))
    }

    @Test
    fun progressChangesRefreshContinueWatchingUntilAStormPausesThem() {
        creds.saveServerUrl("osp2.example")
        creds.saveB2CToken("test-token")
        val vm = homeViewModel()
        settle { vm.hydrationEnabledState.value }
        runBlocking { progress.saveProgress("movie", "101", 600_000L, 5_400_000L, "Harbour Film", null) }
        settle { vm.favoritesState.value.map { it.id } == listOf("101") }

        // More than ten changes within five seconds: a storm, reported once, pauses the refreshes for 30 s.
        runBlocking { repeat(11) { progress.saveProgress("movie", "101", 600_000L + it, 5_400_000L, "Harbour Film", null) } }
        settle { vm.loadingFlag }
        assertTrue(vm.lastSyncMillis > System.currentTimeMillis() + 20_000)
        // The reloads the storm's own changes started finish first.
        repeat(20) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(20) }
        runBlocking { progress.saveProgress("movie", "104", 60_000L, 5_400_000L, "Uncle Bernard's Boat", null) }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(listOf("101"), vm.favoritesState.value.map { it.id })
    }

    @Test
    fun railsAreReleasedForPlaybackAndRestoredAfter() {
        creds.saveServerUrl("osp2.example")
        creds.saveB2CToken("test-token")
        val vm = homeViewModel()
        settle { vm.railsState.value.firstOrNull()?.isLoaded == true }
        val count = vm.railsState.value.size

        browseMemory.releaseForPlayback()
        assertEquals(count, vm.railsState.value.size)
        assertTrue(vm.railsState.value.all { it.items.isEmpty() && !it.isLoaded })

        browseMemory.restoreAfterPlayback()
        settle { vm.railsState.value.firstOrNull()?.isLoaded == true }
        assertTrue(vm.railsState.value[0].items.isNotEmpty())
    }

    @Test
    fun withoutB2cTokenTheConnectionMessageShowsAndNoRailsLoad() {
        creds.saveServerUrl("osp2.example")
        val vm = homeViewModel()

        settle { vm.selectedRailState.value != null }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

        assertFalse(vm.hydrationEnabledState.value)
        assertTrue(vm.selectedRailState.value!!.startsWith("Failed to connect"))
        assertTrue(vm.railsState.value.isEmpty())
        assertFalse(vm.loadingState.value)
    }
}
