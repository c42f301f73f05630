package com.drareza.data.api

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import app.cache.room.EntityInsertAdapter
import app.playback.DatabaseHolder
import app.playback.JsonCacheStore
import com.drareza.data.local.room.DrareZaRoomDatabase
import com.drareza.data.repository.ActivityTracker
import com.drareza.data.repository.CredentialsManager
import com.drareza.network.CronetApiClient
import com.drareza.network.CronetManager
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.backend.BackendServer

/**
 * The catalogue CDN as ContentApiService reads it from the backend stand-in: the root index,
 * VOD rail manifests and their rail items, movie details, the sport feed and the 24/7 master; a
 * legacy live-channel URL is refused (410).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CatalogFeedsTest {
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

    @Test
    fun railManifestLeadsToRailItems() = runBlocking {
        val index = service.fetchV10RootIndex().getOrThrow()
        assertTrue(index.epoch > 0L)

        val manifest = service.getVodRailManifest(1, 1, RailsCdnFolders.RAIL_MANIFESTS_MOVIES).getOrThrow()
        assertTrue(manifest.rails.isNotEmpty())
        val items = service.getVodRailItemsByUrl(manifest.rails.first().chunk1Url).getOrThrow()
        assertTrue(items.items.orEmpty().isNotEmpty() || items.content != null)
    }

    @Test
    fun sportFeedAnd247MasterLoad() = runBlocking {
        val feed = service.fetchRalraVikEventsFeed().getOrThrow()
        assertTrue(feed.toString().isNotEmpty())

        val master = service.fetchLive247CatalogRaw().getOrThrow()
        assertTrue(master.keys.all { it.startsWith("live_247|") })
    }

    @Test
    fun legacyLiveChannelUrlIsRefused() = runBlocking {
        val result = service.getChannelChunkByUrl("https://catalog.example/live-tv-channels/uk.json", 1)

        assertEquals(410, (result.exceptionOrNull() as com.drareza.network.ApiException).statusCode)
    }

    @Test
    fun railItemWithNullTitleStillParses() {
        val item = com.drareza.network.DrareZaMoshi.create().adapter(com.drareza.data.model.VodRailItem::class.java)
            .fromJson("""{"i":7,"title":null,"n":"Seven","duration":null}""")!!

        assertEquals("Seven", item.title)
    }

    @Test
    fun channelKeepsItsImageWhenLogoUrlIsNull() {
        val chunk = com.drareza.network.DrareZaMoshi.create().adapter(com.drareza.data.model.RailsChannelChunk::class.java)
            .fromJson("""{"content":[{"name":"One","channel_id":"1","image_url":"https://img.example/1.png","logo_url":null}]}""")!!

        assertEquals("https://img.example/1.png", chunk.content.single().logoUrl)
    }
}
