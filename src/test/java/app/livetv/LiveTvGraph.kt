package app.livetv

import android.app.Application
import android.os.Looper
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
import app.parental.ParentalControls
import app.playback.AdultLocalContinueStore
import app.playback.DatabaseHolder
import app.playback.JsonCacheStore
import app.playback.LocalStore
import app.playback.StreamFaultSuppressStore
import app.reminders.RemindersManager
import app.remoteconfig.RemoteConfigHolder
import app.remoteconfig.RemoteConfigManager
import app.streams.Streams247ViewModel
import app.watched.WatchedManager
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
import com.drareza.data.repository.HeroAdRepository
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
import org.robolectric.Shadows.shadowOf
import ralravik.CatalogInvalidationBus
import ralravik.ContentFaultCatalogFilter
import ralravik.LiveTvCatalogResolver
import ralravik.VodRailManifestLoader
import store.StreamErrorAckStore
import stubs.backend.BackendServer

/**
 * Test support (not a test): the program's own classes the live TV and 24/7 view models take,
 * wired as the DI component wires them, against the backend stand-in, behind the licence check
 * (an active device's values handed over by the test code alone).
 */
class LiveTvGraph(val app: Application, deviceKey: String) {
    val db: DrareZaRoomDatabase
    val holder: DatabaseHolder
    val creds: CredentialsManager
    val tracker: ActivityTracker
    val client: CronetApiClient
    val repo: ContentRepository
    val favorites: FavoritesManager
    val history: ChannelWatchHistory
    val reminders: RemindersManager
    val bus = CatalogInvalidationBus()
    lateinit var profiles: ProfileManager
    private val categories: CategoryCache
    private val epg: JsonEpgManager
    private val names: ChannelNameCache
    private val reporter: StreamErrorReporter
    private val channelCache: ChannelCache
    // The config's follow-up fetch runs here; close() ends it before the config is reset.
    private val configScope = CoroutineScope(kotlinx.coroutines.SupervisorJob() + Dispatchers.IO)
    /** Another ContentRepository on the same parts, with nothing in its memory (as after a restart). */
    val newRepository: () -> ContentRepository

    init {
        BackendServer.shared().routeAllHere()
        db = EntityInsertAdapter.createDatabase(app).build()
        holder = DatabaseHolder(app)
        creds = CredentialsManager(app)
        creds.clearAll()
        creds.saveAuthTokens("a1-token", "r1-token", 172800L)
        creds.saveAccountNumber("AB-12-CD")
        creds.saveDeviceKey(deviceKey)
        creds.saveOsp1Token("tok1")
        creds.saveOsp2Token("tok2")
        val cronet = CronetManager()
        cronet.initialize(app)
        tracker = ActivityTracker(creds)
        client = CronetApiClient(cronet, tracker)
        val jsonCache = JsonCacheStore(holder, db.getJsonCacheDao())
        val api = ContentApiService(client, creds, jsonCache)
        val moshi = DrareZaMoshi.create()
        // The service's hosts come from the remote config, loaded as at start-up (bundled app_urls.json first).
        RemoteConfigHolder.config = RemoteConfig()
        RemoteConfigManager(app, client, moshi, db.getRemoteConfigDao()).loadConfig(configScope)
        val suppress = StreamFaultSuppressStore(db.getStreamFaultSuppressDao(), db.getStreamErrorAckDao(), CoroutineScope(Dispatchers.IO))
        val parental = ParentalControls(app)
        val deviceInfo = DeviceInfoCollector(app, parental)
        reporter = StreamErrorReporter(
            app, AcsApiService(client, creds), creds, NetworkProber(app, deviceInfo), deviceInfo, tracker,
            StreamErrorAckStore(db.getStreamErrorAckDao()), suppress, parental,
        )
        categories = CategoryCache(app, moshi)
        channelCache = ChannelCache(app, moshi)
        epg = JsonEpgManager(app, client, reporter, jsonCache, moshi)
        newRepository = {
            lateinit var r: ContentRepository
            r = ContentRepository(
                creds, api, V10SearchApiService(client, creds), epg,
                RoomMetadataCache(app, moshi, db.getMetadataJsonCacheDao()), channelCache, categories,
                jsonCache, reporter, LivePlayResolver(creds), VodRailManifestLoader(api, reporter, tracker, app),
                ContentFaultCatalogFilter(suppress), { LiveTvCatalogResolver(r) }, bus,
            )
            r
        }
        repo = newRepository()
        val localStore = LocalStore(holder)
        val lazyProfiles = dagger.Lazy { profiles }
        val saves = SavesV2Repository(SavesApiService(client, creds), lazyProfiles)
        favorites = FavoritesManager(lazyProfiles, localStore, saves)
        names = ChannelNameCache(lazyProfiles, object : LiveChannelNamesDao {
            override suspend fun upsert(entity: LiveChannelNameEntity) {}
            override suspend fun getForProfile(profileId: String): List<LiveChannelNameEntity> = emptyList()
        })
        history = ChannelWatchHistory(lazyProfiles, localStore, names, saves)
        val adult = AdultLocalContinueStore(app, object : AdultContinueDao {
            override fun adultContinueCount(): Int = 0
            override fun adultContinueListAll(): List<AdultContinueEntity> = emptyList()
            override fun adultContinueUpsert(entity: AdultContinueEntity) {}
            override fun adultContinueDelete(id: String) {}
            override fun adultContinueDeleteOldest(limit: Int) {}
        })
        val progress = WatchProgressRepository(lazyProfiles, localStore, saves, adult)
        profiles = ProfileManager(app, favorites, progress, WatchedManager(lazyProfiles, localStore), history)
        profiles.switchProfile(UserProfile("p-$deviceKey", "Ana"))
        reminders = RemindersManager(app, moshi)
    }

    fun liveTvViewModel() = LiveTvViewModel(
        repo, categories, epg, favorites, reminders, history, names, LiveTvCatalogResolver(repo), bus, creds, tracker,
        reporter, HeroAdRepository(), EpgNowNextFetcher(client), BrowseMemoryCoordinator(), app,
    )

    fun streams247ViewModel() = Streams247ViewModel(
        repo, categories, channelCache, favorites, history, LiveTvCatalogResolver(repo), creds, tracker, reporter,
        HeroAdRepository(), bus, BrowseMemoryCoordinator(),
    )

    fun close() {
        configScope.coroutineContext[kotlinx.coroutines.Job]?.cancel()
        RemoteConfigHolder.config = RemoteConfig()
        // The databases stay open, as in the app: FavoritesManager's own scope may still be reading them.
    }

    /** Runs the main looper until [done] holds (20 s at most), then fails with [what]. */
    fun await(what: String, step: () -> Unit = {}, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        do {
            step()
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(20)
        } while (System.currentTimeMillis() < end)
        throw AssertionError("timed out: $what")
    }
}
