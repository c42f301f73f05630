package com.drareza.data.repository

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import app.cache.room.EntityInsertAdapter
import app.epg.CategoryCache
import app.epg.ChannelCache
import app.epg.JsonEpgManager
import app.epg.RoomMetadataCache
import app.parental.ParentalControls
import app.playback.DatabaseHolder
import app.playback.JsonCacheStore
import app.playback.StreamFaultSuppressStore
import app.remoteconfig.RemoteConfigHolder
import app.remoteconfig.RemoteConfigManager
import com.drareza.config.RemoteConfig
import com.drareza.crash.NetworkProber
import com.drareza.crash.StreamErrorReporter
import com.drareza.data.api.AcsApiService
import com.drareza.data.api.ContentApiService
import com.drareza.data.api.V10SearchApiService
import com.drareza.data.local.room.DrareZaRoomDatabase
import com.drareza.network.CronetApiClient
import com.drareza.network.CronetManager
import com.drareza.network.DrareZaMoshi
import com.drareza.player.LivePlayResolver
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import ralravik.CatalogFamily
import ralravik.CatalogInvalidationBus
import ralravik.ContentFaultCatalogFilter
import ralravik.LiveTvCatalogResolver
import ralravik.VodRailManifestLoader
import store.StreamErrorAckStore
import stubs.backend.BackendServer

/**
 * ContentRepository, the catalogue facade, on the backend stand-in: search across the catalogue,
 * a catalog sync's invalidation dropping the parsed live catalog, and live play resolution from
 * the published channel when no catalog template is known.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ContentRepositoryTest {
    private lateinit var db: DrareZaRoomDatabase
    private lateinit var repo: ContentRepository
    private lateinit var bus: CatalogInvalidationBus

    @Before
    fun setUp() {
        BackendServer.shared().routeAllHere()
        val app = ApplicationProvider.getApplicationContext<Application>()
        db = EntityInsertAdapter.createDatabase(app).build()
        val creds = CredentialsManager(app)
        creds.clearAll()
        // Behind the licence check: an active device's values, handed over by the test alone.
        creds.saveAuthTokens("a1-token", "r1-token", 172800L)
        creds.saveOsp1Token("osp1-token")
        creds.saveOsp2Token("osp2-token")
        RemoteConfigHolder.config = RemoteConfig()
        val cronet = CronetManager()
        cronet.initialize(app)
        val tracker = ActivityTracker(creds)
        val client = CronetApiClient(cronet, tracker)
        val jsonCache = JsonCacheStore(DatabaseHolder(app), db.getJsonCacheDao())
        val api = ContentApiService(client, creds, jsonCache)
        val moshi = DrareZaMoshi.create()
        // The service's hosts come from the remote config, loaded as at start-up.
        RemoteConfigManager(app, client, moshi, db.getRemoteConfigDao()).loadConfig(CoroutineScope(Dispatchers.IO))
        val suppress = StreamFaultSuppressStore(db.getStreamFaultSuppressDao(), db.getStreamErrorAckDao(), CoroutineScope(Dispatchers.IO))
        val parental = ParentalControls(app)
        val deviceInfo = DeviceInfoCollector(app, parental)
        val reporter = StreamErrorReporter(
            app, AcsApiService(client, creds), creds, NetworkProber(app, deviceInfo), deviceInfo, tracker,
            StreamErrorAckStore(db.getStreamErrorAckDao()), suppress, parental,
        )
        bus = CatalogInvalidationBus()
        lateinit var r: ContentRepository
        r = ContentRepository(
            creds, api, V10SearchApiService(client, creds), JsonEpgManager(app, client, reporter, jsonCache, moshi),
            RoomMetadataCache(app, moshi, db.getMetadataJsonCacheDao()), ChannelCache(app, moshi), CategoryCache(app, moshi),
            jsonCache, reporter, LivePlayResolver(creds), VodRailManifestLoader(api, reporter, tracker, app),
            ContentFaultCatalogFilter(suppress), { LiveTvCatalogResolver(r) }, bus,
        )
        repo = r
    }

    @After
    fun tearDown() {
        RemoteConfigHolder.config = RemoteConfig()
        db.close()
    }

    @Test
    fun searchFindsSeriesAcrossTheCatalogue() = runBlocking {
        val hits = repo.searchSeries("Harbour", 1, 10).getOrThrow()

        assertEquals(listOf("Harbour Lights"), hits.map { it.title })
        assertTrue(repo.searchAll("   ", 10).isFailure)
    }

    @Test
    fun catalogSyncInvalidationDropsTheParsedLiveCatalog() = runBlocking {
        val catalog = repo.getLiveTvCatalog().getOrThrow()
        assertTrue(catalog.isNotEmpty())
        assertNotNull(repo.liveTvCatalogMemory)

        // A 24/7 change leaves the live catalog; a live master change drops it.
        bus.invalidate(setOf(CatalogFamily.FAST247_MASTER))
        Thread.sleep(300)
        assertNotNull(repo.liveTvCatalogMemory)
        bus.invalidate(setOf(CatalogFamily.LIVE_MASTER))
        val deadline = System.currentTimeMillis() + 3000
        while (repo.liveTvCatalogMemory != null && System.currentTimeMillis() < deadline) Thread.sleep(20)
        assertNull(repo.liveTvCatalogMemory)
    }

    @Test
    fun aFreshSectionFetchKeepsItsChannelsInTheirCategory() = runBlocking {
        val category = repo.getLiveTvCatalog().getOrThrow().flatMap { it.categories }
            .first { it.categoryId.isNotBlank() && it.chunkBaseUrl.isNotBlank() }
        repo.getV2ChannelChunk(category.chunkBaseUrl, category.categoryId, 1).getOrThrow()
        val ids = repo.getLiveChannels(category.categoryId).map { it.streamId }.toSet()
        assertTrue(ids.isNotEmpty())

        assertNotNull(repo.fetchSectionChannelsFresh(category.chunkBaseUrl))
        assertEquals(ids, repo.getLiveChannels(category.categoryId).map { it.streamId }.toSet())
    }

    @Test
    fun livePlayWithoutCatalogTemplateUsesThePublishedChannel() = runBlocking {
        val resolution = repo.getLivePlayResolution("1001", source = "test")

        assertTrue(resolution.url, resolution.url.startsWith("http"))
        assertTrue(resolution.url, !resolution.url.contains("{"))
        assertTrue(resolution.isLive)
    }
}
