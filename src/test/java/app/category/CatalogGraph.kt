package app.category

import android.app.Application
import android.os.Looper
import app.cache.room.AdultContinueEntity
import app.cache.room.EntityInsertAdapter
import app.cache.room.LiveChannelNameEntity
import app.epg.CategoryCache
import app.epg.ChannelCache
import app.epg.ChannelNameCache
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
import com.drareza.config.RemoteConfig
import com.drareza.crash.NetworkProber
import com.drareza.crash.StreamErrorReporter
import com.drareza.data.api.AcsApiService
import com.drareza.data.api.ContentApiService
import com.drareza.data.api.ProfileApiService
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
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.Job
import org.robolectric.Shadows.shadowOf
import ralravik.CatalogInvalidationBus
import ralravik.ContentFaultCatalogFilter
import ralravik.LiveTvCatalogResolver
import ralravik.VodRailManifestLoader
import store.StreamErrorAckStore
import stubs.backend.BackendServer

/**
 * Test support (not a test): the program's own classes the catalogue and series-detail view models
 * take, wired as the DI component wires them, against the backend stand-in, behind the licence
 * check (an active device's values handed over by the test code alone).
 */
class CatalogGraph(val app: Application, deviceKey: String) {
    val db: DrareZaRoomDatabase
    val holder: DatabaseHolder
    val creds: CredentialsManager
    val tracker: ActivityTracker
    val client: CronetApiClient
    val cronet: CronetManager
    val repo: ContentRepository
    val progress: WatchProgressRepository
    val favorites: FavoritesManager
    val watched: WatchedManager
    val bus = CatalogInvalidationBus()
    /** The stores' background work (StreamFaultSuppressStore's clear and prune); ended when the test ends. */
    private val ioScope = CoroutineScope(Dispatchers.IO)
    lateinit var profiles: ProfileManager

    init {
        BackendServer.shared().routeAllHere()
        db = EntityInsertAdapter.createDatabase(app).build()
        holder = DatabaseHolder(app)
        creds = CredentialsManager(app)
        creds.clearAll()
        creds.saveAuthTokens("a1-token", "r1-token", 172800L)
        creds.saveAccountNumber("AB-12-CD")
        creds.saveDeviceKey(deviceKey)
        RemoteConfigHolder.config = RemoteConfig()
        cronet = CronetManager()
        cronet.initialize(app)
        tracker = ActivityTracker(creds)
        client = CronetApiClient(cronet, tracker)
        val jsonCache = JsonCacheStore(holder, db.getJsonCacheDao())
        val api = ContentApiService(client, creds, jsonCache)
        val moshi = DrareZaMoshi.create()
        val suppress = StreamFaultSuppressStore(db.getStreamFaultSuppressDao(), db.getStreamErrorAckDao(), ioScope)
        val parental = ParentalControls(app)
        val deviceInfo = DeviceInfoCollector(app, parental)
        val reporter = StreamErrorReporter(
            app, AcsApiService(client, creds), creds, NetworkProber(app, deviceInfo), deviceInfo, tracker,
            StreamErrorAckStore(db.getStreamErrorAckDao()), suppress, parental,
        )
        val categories = CategoryCache(app, moshi)
        val rails = VodRailManifestLoader(api, reporter, tracker, app)
        lateinit var r: ContentRepository
        r = ContentRepository(
            creds, api, V10SearchApiService(client, creds), JsonEpgManager(app, client, reporter, jsonCache, moshi),
            RoomMetadataCache(app, moshi, db.getMetadataJsonCacheDao()), ChannelCache(app, moshi), categories,
            jsonCache, reporter, LivePlayResolver(creds), rails,
            ContentFaultCatalogFilter(suppress), { LiveTvCatalogResolver(r) }, bus,
        )
        repo = r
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
        watched = WatchedManager(lazyProfiles, localStore)
        profiles = ProfileManager(app, favorites, progress, watched, history)
        profiles.switchProfile(UserProfile("p-$deviceKey", "Ana"))
    }

    fun profileApi() = ProfileApiService(client, creds)

    fun close() {
        runBlocking { ioScope.coroutineContext[Job]!!.cancelAndJoin() }
        // The databases stay open, as in the app: FavoritesManager's own scope may still be reading them.
    }

    /** Runs the main looper until [done] holds (20 s at most), then fails with [what]. */
    fun await(what: String, step: () -> Unit = {}, describe: () -> String = { "" }, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        do {
            step()
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(20)
        } while (System.currentTimeMillis() < end)
        throw AssertionError("timed out: $what " + runCatching(describe).getOrElse { it.toString() })
    }
}
