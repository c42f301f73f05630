package app.ralravik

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
import com.drareza.SnapshotApplier
import com.drareza.config.RemoteConfig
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
import com.drareza.data.repository.HeroAdRepository
import com.drareza.network.CronetApiClient
import com.drareza.network.CronetManager
import com.drareza.network.DrareZaMoshi
import com.drareza.player.LivePlayResolver
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import org.robolectric.Robolectric
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import android.os.Looper
import ralravik.CatalogInvalidationBus
import ralravik.ContentFaultCatalogFilter
import ralravik.LiveTvCatalogResolver
import ralravik.VodRailManifestLoader
import store.StreamErrorAckStore
import stubs.backend.BackendServer

/**
 * Live sports on the backend stand-in: the three RalraVik feeds (events, sport TV channels, team
 * channels) as the screen's view model builds them, and playing an event, a sport TV channel and
 * a team channel (player route, or the service's message for an event not started yet).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LiveSportsTest {
    @get:Rule(order = 0) val snapshotApplier = SnapshotApplier()
    @get:Rule(order = 1) val compose = createEmptyComposeRule()

    private lateinit var db: DrareZaRoomDatabase
    private lateinit var vm: RalraVikViewModel

    @Before
    fun setUp() {
        BackendServer.shared().routeAllHere()
        val app = ApplicationProvider.getApplicationContext<Application>()
        db = EntityInsertAdapter.createDatabase(app).build()
        val creds = CredentialsManager(app)
        creds.clearAll()
        // Behind the licence check: an active device's tokens, handed over by the test alone.
        creds.saveAuthTokens("a1-token", "r1-token", 172800L)
        creds.saveDeviceKey("ACDEFGHJ")
        creds.saveAccountNumber("100-200")
        creds.saveOsp1Token("tok1")
        creds.saveOsp2Token("tok2")
        val cronet = CronetManager()
        cronet.initialize(app)
        val tracker = ActivityTracker(creds)
        val client = CronetApiClient(cronet, tracker)
        val jsonCache = JsonCacheStore(DatabaseHolder(app), db.getJsonCacheDao())
        val api = ContentApiService(client, creds, jsonCache)
        val moshi = DrareZaMoshi.create()
        val scope = CoroutineScope(Dispatchers.IO)
        // The service's hosts come from the remote config, loaded as at start-up (bundled app_urls.json first).
        RemoteConfigHolder.config = RemoteConfig()
        RemoteConfigManager(app, client, moshi, db.getRemoteConfigDao()).loadConfig(scope)
        val suppress = StreamFaultSuppressStore(db.getStreamFaultSuppressDao(), db.getStreamErrorAckDao(), scope)
        val parental = ParentalControls(app)
        val deviceInfo = DeviceInfoCollector(app, parental)
        val reporter = StreamErrorReporter(
            app, AcsApiService(client, creds), creds, NetworkProber(app, deviceInfo), deviceInfo, tracker,
            StreamErrorAckStore(db.getStreamErrorAckDao()), suppress, parental,
        )
        val bus = CatalogInvalidationBus()
        lateinit var repo: ContentRepository
        repo = ContentRepository(
            creds, api, V10SearchApiService(client, creds), JsonEpgManager(app, client, reporter, jsonCache, moshi),
            RoomMetadataCache(app, moshi, db.getMetadataJsonCacheDao()), ChannelCache(app, moshi), CategoryCache(app, moshi),
            jsonCache, reporter, LivePlayResolver(creds), VodRailManifestLoader(api, reporter, tracker, app),
            ContentFaultCatalogFilter(suppress), { LiveTvCatalogResolver(repo) }, bus,
        )
        vm = RalraVikViewModel(repo, creds, reporter, HeroAdRepository(), bus)
    }

    @After
    fun tearDown() {
        RemoteConfigHolder.config = RemoteConfig()
        db.close()
    }

    /** Runs the view model's refresh (as the screen does on entry) until all three feeds answered. */
    private fun refreshAll() {
        vm.refresh(true)
        val deadline = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < deadline &&
            (vm.sportEventsLoadedFlow.value == null || vm.tvChannelsLoadedFlow.value == null || vm.teamChannelsLoadedFlow.value == null)
        ) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun feedsGiveEventsSportTvAndTeamChannelsBySportAndLeague() {
        refreshAll()
        assertEquals(true, vm.sportEventsLoadedFlow.value)
        val sports = vm.sportsFlow.value
        assertEquals(listOf("Football", "Tennis"), sports.map { it.sportName })
        val football = sports.first()
        assertEquals(listOf("Premier Division", "Cup"), football.leagues.map { it.leagueName })
        val match = football.leagues.first().events.first()
        assertEquals("Riverside FC vs Hillcrest United", match.title)
        assertEquals("Sports One", match.broadcaster)
        // Kickoff parsed from the feed's XMLTV time: the match began an hour ago.
        val now = System.currentTimeMillis() / 1000L
        assertTrue(match.startEpochSec in (now - 2 * 3600)..now)
        assertTrue(match.kickoffLabel.startsWith("Today - ") || match.kickoffLabel.startsWith("Yesterday - "))
        // The event count covers every rail.
        assertEquals(sports.sumOf { s -> s.leagues.sumOf { it.events.size } }, vm.eventCountFlow.value)

        assertEquals(true, vm.tvChannelsLoadedFlow.value)
        assertTrue(vm.tvChannelsFlow.value.flatMap { s -> s.leagues.flatMap { it.events } }.isNotEmpty())
        assertEquals(true, vm.teamChannelsLoadedFlow.value)
        val teams = vm.teamChannelsFlow.value.flatMap { s -> s.leagues.flatMap { it.events } }
        assertTrue(teams.any { it.title == "Riverside FC TV" })
        assertTrue(vm.sportFiltersFlow.value.containsAll(listOf("Football", "Tennis")))
    }

    @Test
    fun playingOneGivesAPlayerRouteOrTheServicesMessage() = runBlocking {
        refreshAll()
        val events = vm.sportsFlow.value.flatMap { s -> s.leagues.flatMap { it.events } }
        val routes = mutableListOf<String>()

        // On air now: a live player route named after the event.
        val live = events.first { it.apiId.endsWith("ev1001") || it.title == "Riverside FC vs Hillcrest United" }
        vm.playSportEventByObject(live) { routes.add(it) }
        assertEquals("off air: ${vm.offAirStore.value}, message: ${vm.playMessageStore.value}", 1, routes.size)
        assertTrue(routes[0], routes[0].startsWith("player/live/${live.apiId}?streamName=Riverside+FC+vs+Hillcrest+United"))
        assertTrue(routes[0].contains("isLive=true"))

        // Not started yet: no route, the three message lines instead.
        val later = events.first { it.title == "Northport vs Eastfield Rovers" }
        vm.playSportEventByObject(later) { routes.add(it) }
        assertEquals(1, routes.size)
        val message = vm.playMessageStore.value!!
        assertEquals("Northport vs Eastfield Rovers", message.line1)
        assertTrue(message.line2.startsWith("Starts at"))

        // A team channel and a sport TV channel play through their own lookups.
        val team = vm.teamChannelsFlow.value.flatMap { s -> s.leagues.flatMap { it.events } }.first()
        vm.playSportTeamByObject(team) { routes.add(it) }
        assertTrue(routes.last().startsWith("player/live/${team.apiId}?"))
        val tv = vm.tvChannelsFlow.value.flatMap { s -> s.leagues.flatMap { it.events } }.first()
        vm.playSportTvChannelByObject(tv) { routes.add(it) }
        assertEquals("off air: ${vm.offAirStore.value}", 3, routes.size)
        assertTrue(routes.last().startsWith("player/live/${tv.apiId}?"))

        // A blank id never reaches the service.
        vm.playSportEventByObject(live.copy(apiId = "  ")) { routes.add(it) }
        assertEquals(3, routes.size)
        assertEquals("Event is not available to play yet", vm.offAirStore.value)
    }

    @Test
    fun eventCardsShowKickoffLiveBadgeAndBroadcaster() {
        refreshAll()
        val rail = vm.sportsFlow.value.first().leagues.first()
        val live = rail.events.first { it.title == "Riverside FC vs Hillcrest United" }
        val later = rail.events.first { it.title == "Northport vs Eastfield Rovers" }
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent {
            androidx.compose.foundation.layout.Column {
                EventCard(live, compact = false, highlighted = false, live = true)
                EventCard(later, compact = true, highlighted = false, live = false)
            }
        }
        compose.waitForIdle()
        compose.onNodeWithText(live.kickoffLabel).assertExists()
        compose.onNodeWithText("LIVE").assertExists()
        compose.onNodeWithText("Sports One").assertExists()
        compose.onNodeWithText("event id: ${live.apiId}").assertExists()
        // A compact card shows the second sport line instead of the broadcaster, and no id.
        compose.onNodeWithText("Matchday 14").assertExists()
        compose.onNodeWithText("event id: ${later.apiId}").assertDoesNotExist()
    }
}
