package app.content

import android.app.Application
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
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
import com.drareza.SnapshotApplier
import com.drareza.crash.NetworkProber
import com.drareza.crash.StreamErrorReporter
import com.drareza.data.api.AcsApiService
import com.drareza.data.api.ContentApiService
import com.drareza.data.api.V10SearchApiService
import com.drareza.data.local.room.DrareZaRoomDatabase
import com.drareza.data.repository.ActivityTracker
import com.drareza.data.repository.ContentRepository
import com.drareza.data.repository.CredentialsManager
import com.drareza.data.repository.DeviceInfoCollector
import com.drareza.network.CronetApiClient
import com.drareza.network.CronetManager
import com.drareza.network.DrareZaMoshi
import com.drareza.player.LivePlayResolver
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import ralravik.CatalogInvalidationBus
import ralravik.ContentFaultCatalogFilter
import ralravik.LiveTvCatalogResolver
import ralravik.VodRailManifestLoader
import store.StreamErrorAckStore
import stubs.backend.BackendServer

/**
 * Actor detail (route actor_detail/{personId}/{personName}) on the backend stand-in: the person
 * document's header and filmography as ActorDetailViewModel loads it, drawn by PersonDetailScreen,
 * a movie opened; a person the CDN does not know keeps the route's name and finds series by name.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PersonDetailTest {
    @get:Rule(order = 0) val snapshotApplier = SnapshotApplier()
    @get:Rule(order = 1) val compose = createEmptyComposeRule()

    private lateinit var db: DrareZaRoomDatabase
    private lateinit var repo: ContentRepository

    @Before
    fun setUp() {
        BackendServer.shared().routeAllHere()
        val app = ApplicationProvider.getApplicationContext<Application>()
        db = EntityInsertAdapter.createDatabase(app).build()
        val creds = CredentialsManager(app)
        creds.clearAll()
        // Behind the licence check: an active device's tokens, handed over by the test alone.
        creds.saveAuthTokens("a1-token", "r1-token", 172800L)
        val cronet = CronetManager()
        cronet.initialize(app)
        val tracker = ActivityTracker(creds)
        val client = CronetApiClient(cronet, tracker)
        val jsonCache = JsonCacheStore(DatabaseHolder(app), db.getJsonCacheDao())
        val api = ContentApiService(client, creds, jsonCache)
        val moshi = DrareZaMoshi.create()
        val suppress = StreamFaultSuppressStore(db.getStreamFaultSuppressDao(), db.getStreamErrorAckDao(), CoroutineScope(Dispatchers.IO))
        val parental = ParentalControls(app)
        val deviceInfo = DeviceInfoCollector(app, parental)
        val reporter = StreamErrorReporter(
            app, AcsApiService(client, creds), creds, NetworkProber(app, deviceInfo), deviceInfo, tracker,
            StreamErrorAckStore(db.getStreamErrorAckDao()), suppress, parental,
        )
        lateinit var r: ContentRepository
        r = ContentRepository(
            creds, api, V10SearchApiService(client, creds), JsonEpgManager(app, client, reporter, jsonCache, moshi),
            RoomMetadataCache(app, moshi, db.getMetadataJsonCacheDao()), ChannelCache(app, moshi), CategoryCache(app, moshi),
            jsonCache, reporter, LivePlayResolver(creds), VodRailManifestLoader(api, reporter, tracker, app),
            ContentFaultCatalogFilter(suppress), { LiveTvCatalogResolver(r) }, CatalogInvalidationBus(),
        )
        repo = r
    }

    @After
    fun tearDown() {
        db.close()
    }

    private fun awaitLoaded(vm: ActorDetailViewModel) {
        val end = System.currentTimeMillis() + 20_000
        do {
            shadowOf(Looper.getMainLooper()).idle()
            if (vm.uiState.value != null && !vm.loadingDetails.value) return
            Thread.sleep(20)
        } while (System.currentTimeMillis() < end)
        throw AssertionError("person did not load")
    }

    @Test
    fun filmographyLoadsAndAMovieOpens() {
        val vm = ActorDetailViewModel(repo)
        val opened = mutableListOf<String>()
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent {
            PersonDetailScreen(9001, "Ada Marlowe", { opened += "movie:$it" }, { opened += "series:$it" }, {}, null, vm)
        }
        awaitLoaded(vm)
        compose.waitForIdle()

        val person = vm.uiState.value!!
        assertEquals(9001, person.id)
        assertEquals("Ada Marlowe", person.name)
        // "Bristol, England": the last part of the place of birth, as a nationality.
        assertEquals("English", person.nationality)
        assertTrue(vm.movies.value.map { it.streamId }.containsAll(listOf("101", "102")))
        assertEquals(listOf("501"), vm.series.value.map { it.seriesId })
        // Titles carry the release year.
        assertTrue(vm.movies.value.any { it.name == "The Copper Road (2021)" })

        compose.onNodeWithText("Ada Marlowe").assertExists()
        compose.onNodeWithText("The Copper Road (2021)").performClick()
        assertEquals(listOf("movie:101"), opened)
    }

    @Test
    fun anUnknownPersonKeepsTheRouteNameAndFindsSeriesByName() {
        val vm = ActorDetailViewModel(repo)
        vm.loadPerson(424242, "Robot Roommates")
        awaitLoaded(vm)

        assertEquals("Robot Roommates", vm.uiState.value!!.name)
        assertTrue(vm.movies.value.isEmpty())
        assertTrue(vm.series.value.any { it.name == "Robot Roommates" })
        // The same id again does not start a second load.
        vm.loadPerson(424242, "Robot Roommates")
        assertTrue(!vm.loadingDetails.value)
    }
}
