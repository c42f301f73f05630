package app.remoteconfig

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import app.cache.room.RemoteConfigJsonEntity
import cache.RoomBuilders
import com.drareza.config.RemoteConfig
import com.drareza.data.repository.ActivityTracker
import com.drareza.data.repository.CredentialsManager
import com.drareza.network.CronetApiClient
import com.drareza.network.CronetManager
import com.squareup.moshi.Moshi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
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

/** Remote config: Room cache, else the bundled app_urls.json, then the remote JSON hot-swapped into RemoteConfigHolder. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RemoteConfigManagerTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val db = RoomBuilders.databaseBuilder(app).allowMainThreadQueries().build()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    @Before
    fun reset() {
        BackendServer.shared().routeAllHere()
        RemoteConfigHolder.config = RemoteConfig()
        RemoteConfigHolder.isLoaded = false
    }

    @After
    fun close() {
        scope.cancel()
        db.close()
    }

    private fun manager(): RemoteConfigManager {
        val cronet = CronetManager()
        cronet.initialize(app)
        val client = CronetApiClient(cronet, ActivityTracker(CredentialsManager(app)))
        return RemoteConfigManager(app, client, Moshi.Builder().build(), db.getRemoteConfigDao())
    }

    private fun awaitTc(tc: String) {
        val end = System.currentTimeMillis() + 15_000
        while (RemoteConfigHolder.config.tc != tc && System.currentTimeMillis() < end) Thread.sleep(50)
    }

    @Test
    fun bundledConfigFirstThenRemoteHotSwapAndCache() {
        val m = manager()

        m.loadConfig(scope)
        // Bundled app_urls.json is in place when loadConfig returns.
        assertTrue(RemoteConfigHolder.isLoaded)
        assertEquals("https://api.backend.example", RemoteConfigHolder.apiBaseUrl())

        awaitTc("standin-1")
        assertEquals("standin-1", RemoteConfigHolder.config.tc)
        // The Room row is written just after the hot swap: wait for it too.
        val end = System.currentTimeMillis() + 5_000
        var cached = runBlocking { db.getRemoteConfigDao().config("remote_config") }
        while (cached == null && System.currentTimeMillis() < end) {
            Thread.sleep(50)
            cached = runBlocking { db.getRemoteConfigDao().config("remote_config") }
        }
        assertTrue(cached!!.body.contains("standin-1"))
    }

    @Test
    fun roomCacheWinsOverBundledAtStartup() {
        val json = """{"TC":"cached-7","content_api":{"base":"https://cached.example"}}"""
        runBlocking { db.getRemoteConfigDao().saveConfig(RemoteConfigJsonEntity("remote_config", json, 1L)) }

        // A cancelled scope: the remote follow-up never runs, so only the startup read is seen.
        manager().loadConfig(CoroutineScope(Job().apply { cancel() }))

        assertEquals("cached-7", RemoteConfigHolder.config.tc)
        assertEquals("https://cached.example", RemoteConfigHolder.apiBaseUrl())
    }

    @Test
    fun corruptRoomCacheFallsBackToBundled() {
        runBlocking { db.getRemoteConfigDao().saveConfig(RemoteConfigJsonEntity("remote_config", """{"TC": [not json""", 1L)) }

        manager().loadConfig(CoroutineScope(Job().apply { cancel() }))

        assertTrue(RemoteConfigHolder.isLoaded)
        assertEquals("https://api.backend.example", RemoteConfigHolder.apiBaseUrl())
    }

    @Test
    fun malformedJsonKeepsPreviousConfig() {
        val m = manager()
        m.applyConfig("""{"TC":"good","content_api":{"base":"https://good.example"}}""", "test")

        m.applyConfig("""{"TC": [not json""", "test")

        assertEquals("good", RemoteConfigHolder.config.tc)
        assertEquals("https://good.example", RemoteConfigHolder.apiBaseUrl())
    }
}
