package com.drareza.network

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import app.cache.room.EntityInsertAdapter
import app.playback.DatabaseHolder
import app.playback.JsonCacheStore
import com.drareza.data.repository.ActivityTracker
import com.drareza.data.repository.CredentialsManager
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.backend.BackendServer

/** API requests through CronetManager's engine (the Cronet stand-in) to the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CronetApiClientTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun startBackend() {
            BackendServer.shared().routeAllHere()
        }
    }

    private val app get() = ApplicationProvider.getApplicationContext<Application>()
    private val backend get() = BackendServer.shared().service()
    private val db = lazy { EntityInsertAdapter.createDatabase(app).build() }

    private fun client(jsonCache: JsonCacheStore? = null): CronetApiClient {
        val cronet = CronetManager()
        cronet.initialize(app)
        return CronetApiClient(cronet, ActivityTracker(CredentialsManager(app)), jsonCache)
    }

    @After
    fun endFaults() {
        // The stand-in and the breaker (GetRetryPolicy's per-host state) live on in this JVM: end what a test left.
        for (path in listOf("/remote-config.json", "/config.json", "/v11/24_7/live_247_categories.json")) backend.failNext(path, 0, 0)
        GetRetryPolicy.recordSuccess("breaker.example")
        if (db.isInitialized()) db.value.close()
    }

    @Test
    fun getFetchesRemoteConfigJson() = runBlocking {
        val response = client().get("https://config.example/remote-config.json")

        assertTrue(response.isSuccessful)
        assertTrue(JSONObject(response.body).has("login_api"))
    }

    @Test
    fun postSendsJsonBodyAndReturnsServerAnswer() = runBlocking {
        val body = JSONObject().put("device_key", "ABCD1234").put("app_status", "pending").toString()

        val response = client().post("https://backend.example/bp_login_api/v9/device/status/", body)

        assertEquals(200, response.statusCode)
        assertTrue(response.body.isNotBlank())
    }

    @Test
    fun getRetriesAPassingGatewayErrorAndReturnsTheBody() = runBlocking {
        backend.failNext("/remote-config.json", 1, 503)

        val response = client().get("https://config.example/remote-config.json")

        assertEquals(200, response.statusCode)
        assertTrue(JSONObject(response.body).has("login_api"))
    }

    @Test
    fun jsonCacheGetStoresItsAnswerAndServesItWhileTheServerFails() = runBlocking {
        val store = JsonCacheStore(DatabaseHolder(app), db.value.getJsonCacheDao())
        val url = "https://cdn.example/v11/24_7/live_247_categories.json"

        val fresh = client(store).get(url)
        assertEquals(200, fresh.statusCode)
        assertEquals(fresh.body, store.readCached(url)?.body)

        backend.failNext("/v11/24_7/live_247_categories.json", 3, 503)
        assertEquals(fresh.body, client(store).get(url).body)
    }

    @Test
    fun tenFailedGetsOpenTheHostsCircuit() = runBlocking {
        val url = "https://breaker.example/config.json"
        backend.failNext("/config.json", 10, 500)
        repeat(10) { assertEquals(500, client().get(url).statusCode) }

        try {
            client().get(url)
            fail("circuit still closed")
        } catch (e: ApiException) {
            assertTrue(e.message!!, e.message!!.contains("Circuit breaker open"))
        }
    }

    @Test
    fun failedBinaryGetAndDownloadLeaveNoRequestOpen() = runBlocking {
        val c = client()
        assertTrue(runCatching { c.getBytes("https://updates.example/apk/missing.zip") }.isFailure)
        assertTrue(runCatching { c.downloadToFile("https://updates.example/apk/missing.zip", java.io.File(app.cacheDir, "m.zip")) }.isFailure)

        val end = System.currentTimeMillis() + 5_000
        while (c.activeRequests.isNotEmpty() && System.currentTimeMillis() < end) Thread.sleep(20)
        assertTrue(c.activeRequests.isEmpty())
        assertEquals(0, c.executorQueueDepth.get())
    }
}
