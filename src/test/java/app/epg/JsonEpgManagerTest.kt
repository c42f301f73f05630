package app.epg

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import app.cache.room.EntityInsertAdapter
import app.parental.ParentalControls
import app.playback.DatabaseHolder
import app.playback.JsonCacheStore
import app.playback.StreamFaultSuppressStore
import com.drareza.crash.NetworkProber
import com.drareza.crash.StreamErrorReporter
import com.drareza.data.api.AcsApiService
import com.drareza.data.local.room.DrareZaRoomDatabase
import com.drareza.data.repository.ActivityTracker
import com.drareza.data.repository.CredentialsManager
import com.drareza.data.repository.DeviceInfoCollector
import com.drareza.network.CronetApiClient
import com.drareza.network.CronetManager
import com.drareza.network.DrareZaMoshi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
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
import store.StreamErrorAckStore
import stubs.backend.BackendServer

/** The Live TV EPG rows: JsonEpgManager fetches a channel's EPG from the backend stand-in over Cronet. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class JsonEpgManagerTest {
    private lateinit var db: DrareZaRoomDatabase
    private lateinit var epg: JsonEpgManager

    @Before
    fun setUp() {
        BackendServer.shared().routeAllHere()
        val app = ApplicationProvider.getApplicationContext<Application>()
        db = EntityInsertAdapter.createDatabase(app).build()
        val creds = CredentialsManager(app)
        val cronet = CronetManager()
        cronet.initialize(app)
        val tracker = ActivityTracker(creds)
        val client = CronetApiClient(cronet, tracker)
        val jsonCache = JsonCacheStore(DatabaseHolder(app), db.getJsonCacheDao())
        val suppress = StreamFaultSuppressStore(db.getStreamFaultSuppressDao(), db.getStreamErrorAckDao(), CoroutineScope(Dispatchers.IO))
        val parental = ParentalControls(app)
        val deviceInfo = DeviceInfoCollector(app, parental)
        val reporter = StreamErrorReporter(
            app, AcsApiService(client, creds), creds, NetworkProber(app, deviceInfo), deviceInfo, tracker,
            StreamErrorAckStore(db.getStreamErrorAckDao()), suppress, parental,
        )
        epg = JsonEpgManager(app, client, reporter, jsonCache, DrareZaMoshi.create())
    }

    @After
    fun tearDown() {
        db.close()
    }

    @Test
    fun channelEpgComesBackInTheUiWindow() = runBlocking {
        val listings = epg.fetchChannelEpg("1001", "https://epg.example/epg/1001.json")

        assertTrue(listings.isNotEmpty())
        val nowSec = System.currentTimeMillis() / 1000
        // Something airs now, and nothing outside the window (6 h back .. 24 h ahead) is kept.
        assertTrue(listings.any { (it.startTimestamp ?: 0) <= nowSec && nowSec < (it.stopTimestamp ?: 0) })
        assertTrue(listings.all { (it.stopTimestamp ?: 0) >= nowSec - 6 * 3600 })
        assertEquals(1, epg.netFetchCount.get())
    }

    @Test
    fun aFailedUrlIsNotFetchedAgainWithinAMinute() = runBlocking {
        val url = "https://epg.example/no-such-epg/1001.json"

        assertTrue(epg.fetchChannelEpg("1001", url).isEmpty())
        assertTrue(epg.fetchChannelEpg("1001", url).isEmpty())

        // The second call is answered by the negative cache.
        assertEquals(1, epg.netFetchCount.get())
        assertTrue(epg.negativeCache.containsKey(url))
        epg.clear()
        assertTrue(epg.negativeCache.isEmpty())
    }

    @Test
    fun aGuideWithNothingInTheWindowIsFetchedOnceMoreBypassingTheCaches() = runBlocking {
        // The stand-in's guide is three days old: every programme ends before the UI window.
        System.setProperty("drareza.backend.clockOffsetSec", (-3 * 86400).toString())
        val listings = try {
            epg.fetchChannelEpg("1003", "https://epg.example/epg/1003.json")
        } finally {
            System.clearProperty("drareza.backend.clockOffsetSec")
        }

        assertTrue(listings.isEmpty())
        // One refetch (with _bypass), then no more.
        assertEquals(2, epg.netFetchCount.get())
    }

    @Test
    fun aDoubledEpgUrlIsNormalizedAndABlankOneIsNotFetched() = runBlocking {
        val listings = epg.fetchChannelEpg("1002", "https://epg.example/epg/1002.jsonhttps://epg.example/epg/1002.json.json")

        assertTrue(listings.isNotEmpty())
        assertTrue(epg.fetchChannelEpg("1002", "  ").isEmpty())
        assertNull(normalizeEpgUrl("ftp://x/1.json"))
        assertEquals(1, epg.netFetchCount.get())
    }
}
