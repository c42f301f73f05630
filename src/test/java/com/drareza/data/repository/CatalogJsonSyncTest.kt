package com.drareza.data.repository

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import app.cache.room.EntityInsertAdapter
import app.epg.CategoryCache
import app.playback.DatabaseHolder
import app.playback.JsonCacheStore
import app.playback.StreamFaultSuppressStore
import app.parental.ParentalControls
import app.remoteconfig.RemoteConfigHolder
import com.drareza.config.RemoteConfig
import com.drareza.crash.NetworkProber
import com.drareza.crash.StreamErrorReporter
import com.drareza.data.api.AcsApiService
import com.drareza.data.api.ContentApiService
import com.drareza.data.local.room.DrareZaRoomDatabase
import com.drareza.network.CronetApiClient
import com.drareza.network.CronetManager
import com.drareza.network.DrareZaMoshi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import ralravik.CatalogInvalidationBus
import ralravik.VodRailManifestLoader
import store.StreamErrorAckStore
import stubs.backend.BackendServer

/**
 * The catalog sync on the backend stand-in: the epoch manifest and the barcode-to-URL map are
 * read, every mapped file is refreshed and its epoch recorded in the local store (JsonCacheStore's
 * catalog tables), the changed families are broadcast once; an unchanged manifest refreshes
 * nothing, and a barcode whose stored epoch is stale is refreshed again.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CatalogJsonSyncTest {
    private lateinit var db: DrareZaRoomDatabase
    private lateinit var holder: DatabaseHolder
    private lateinit var jsonCache: JsonCacheStore
    private lateinit var bus: CatalogInvalidationBus
    private lateinit var sync: CatalogJsonSyncCoordinator

    @Before
    fun setUp() {
        BackendServer.shared().routeAllHere()
        val app = ApplicationProvider.getApplicationContext<Application>()
        db = EntityInsertAdapter.createDatabase(app).build()
        holder = DatabaseHolder(app)
        val creds = CredentialsManager(app)
        RemoteConfigHolder.config = RemoteConfig()
        val cronet = CronetManager()
        cronet.initialize(app)
        val tracker = ActivityTracker(creds)
        val client = CronetApiClient(cronet, tracker)
        jsonCache = JsonCacheStore(holder, db.getJsonCacheDao())
        val suppress = StreamFaultSuppressStore(db.getStreamFaultSuppressDao(), db.getStreamErrorAckDao(), CoroutineScope(Dispatchers.IO))
        val parental = ParentalControls(app)
        val deviceInfo = DeviceInfoCollector(app, parental)
        val reporter = StreamErrorReporter(
            app, AcsApiService(client, creds), creds, NetworkProber(app, deviceInfo), deviceInfo, tracker,
            StreamErrorAckStore(db.getStreamErrorAckDao()), suppress, parental,
        )
        val rails = VodRailManifestLoader(ContentApiService(client, creds, jsonCache), reporter, tracker, app)
        bus = CatalogInvalidationBus()
        sync = CatalogJsonSyncCoordinator(client, jsonCache, tracker, CategoryCache(app, DrareZaMoshi.create()), dagger.Lazy { rails }, bus)
    }

    @After
    fun tearDown() {
        db.close()
        holder.helper.close()
    }

    @Test
    fun syncRecordsEpochsOnceAndRefreshesOnlyStaleBarcodes() = runBlocking {
        assertTrue(sync.syncNow("test_first"))

        val map = jsonCache.loadCatalogEntries()
        val epochs = jsonCache.loadAllEntries()
        assertTrue(map.size >= 2)
        assertTrue(map.values.all { it.startsWith("http") })
        assertEquals(map.keys + "m000", epochs.keys)
        assertEquals(1L, bus.generation.value)

        // nothing changed on the server: no refresh, no broadcast
        assertTrue(sync.syncNow("test_again"))
        assertEquals(1L, bus.generation.value)
        assertEquals(epochs, jsonCache.loadAllEntries())

        // one stale local epoch: only that file is refreshed and its epoch brought up to date
        val barcode = map.keys.first()
        jsonCache.putAll(mapOf(barcode to 1L))
        assertTrue(sync.syncNow("test_stale"))
        assertEquals(2L, bus.generation.value)
        assertEquals(epochs, jsonCache.loadAllEntries())
    }
}
