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
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.backend.BackendServer

/**
 * The B2C session on the account's content server, against the backend stand-in: the
 * subscription check (the stand-in's subscription is never active: 403 -> SubscriptionException),
 * stream base URL discovery and user info with a token handed in by the test, and the live
 * catalogue.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ContentApiServiceB2CTest {
    private lateinit var db: DrareZaRoomDatabase
    private lateinit var creds: CredentialsManager
    private lateinit var service: ContentApiService

    @Before
    fun setUp() {
        BackendServer.shared().routeAllHere()
        val app = ApplicationProvider.getApplicationContext<Application>()
        db = EntityInsertAdapter.createDatabase(app).build()
        creds = CredentialsManager(app)
        creds.clearAll()
        val cronet = CronetManager()
        cronet.initialize(app)
        val client = CronetApiClient(cronet, ActivityTracker(creds))
        service = ContentApiService(client, creds, JsonCacheStore(DatabaseHolder(app), db.getJsonCacheDao()))
        service.setBaseUrl("osp2.example")
    }

    @After
    fun tearDown() {
        db.close()
    }

    @Test
    fun inactiveSubscriptionIsASubscriptionException() = runBlocking {
        val result = service.authenticateB2C("user", "pass")

        assertTrue(result.exceptionOrNull() is SubscriptionException)
        assertNull(creds.getB2CToken())
    }

    @Test
    fun withoutTokenNoContentIsRequested() = runBlocking {
        val result = service.discoverStreamBaseUrl()

        assertTrue(result.exceptionOrNull() is IllegalStateException)
    }

    @Test
    fun discoversStreamBaseFromFirstLiveItemAndReadsUserInfo() = runBlocking {
        creds.saveB2CToken("test-token")

        val base = service.discoverStreamBaseUrl().getOrThrow()

        assertTrue(base.startsWith("http"))
        assertTrue(base.endsWith("/"))
        assertEquals(base, creds.getStreamBaseUrl())
        val info = service.getUserInfo().getOrThrow()
        assertEquals("Inactive", info.userInfo?.status)
    }

    @Test
    fun liveCatalogueHasRegionsWithSections() = runBlocking {
        val catalog = service.fetchLiveTvCatalogRaw().getOrThrow()

        assertTrue(catalog.keys.all { it.startsWith("live_tv|") })
        val first = catalog.values.flatten().first()
        val chunk = service.getChannelChunkByUrl(first.chunkBaseUrl, 1).getOrThrow()
        assertTrue(chunk.content.isNotEmpty())
    }
}
