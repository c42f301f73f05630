package app.adult

import app.browse.AppStart
import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import app.cache.room.AdultContinueEntity
import app.cache.room.EntityInsertAdapter
import app.parental.ParentalControls
import app.playback.AdultLocalContinueStore
import app.player.ui.ProfileGate
import app.player.ui.adultAccessGranted
import app.player.ui.requestAdultAccess
import com.drareza.data.api.XAdultApiService
import com.drareza.data.local.room.DrareZaRoomDatabase
import com.drareza.data.repository.ActivityTracker
import com.drareza.data.repository.CredentialsManager
import com.drareza.network.CronetApiClient
import com.drareza.network.CronetManager
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.backend.BackendServer

/**
 * The adult section (route adult -> searchScreen, AdultViewModel on the x-API) on the backend
 * stand-in: behind the parental PIN, its tag rails and chips, a tag's titles, a search, a title
 * played through the xxx engine's route, and local continue watching from Room (adult_continue).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AdultSectionTest {
    private lateinit var app: Application
    private lateinit var db: DrareZaRoomDatabase
    private lateinit var api: XAdultApiService

    @Before
    fun setUp() {
        BackendServer.shared().routeAllHere()
        app = ApplicationProvider.getApplicationContext()
        db = EntityInsertAdapter.createDatabase(app).allowMainThreadQueries().build()
        val creds = CredentialsManager(app)
        creds.clearAll()
        // Behind the licence check: an active device's tokens, handed over by the test alone.
        creds.saveAuthTokens("a1-token", "r1-token", 172800L)
        val cronet = CronetManager()
        cronet.initialize(app)
        api = XAdultApiService(CronetApiClient(cronet, ActivityTracker(creds)), creds)
        ProfileGate.pinRequiredState.value = false
    }

    @After
    fun tearDown() {
        ProfileGate.profileStore = null
        AppStart.resetAdultAccess()
        db.close()
    }

    private fun await(what: String, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        do {
            // Advances the main looper's clock too, so the 350 ms search debounce runs.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (cond()) return
            Thread.sleep(20)
        } while (System.currentTimeMillis() < end)
        throw AssertionError("timed out: $what")
    }

    @Test
    fun theSectionOpensOnlyBehindThePin() {
        val controls = ParentalControls(app)
        controls.setPin("4321")
        ProfileGate.profileStore = controls
        val opened = mutableListOf<String>()

        // With a PIN set, the request asks for it and opens nothing yet.
        requestAdultAccess(null, { opened += "adult" }, true)
        assertEquals(true, ProfileGate.pinRequiredState.value)
        assertTrue(opened.isEmpty())

        // The PIN prompt checks the PIN (a wrong one is refused) and hands over to the stored success.
        assertFalse(controls.checkPin("1111"))
        assertTrue(controls.checkPin("4321"))
        controls.unlockTime = System.currentTimeMillis()
        ProfileGate.onPinSuccess.invoke()
        assertEquals(listOf("adult"), opened)
        assertTrue(adultAccessGranted.value)

        // Within 30 minutes of the unlock no PIN is asked again.
        ProfileGate.pinRequiredState.value = false
        requestAdultAccess(null, { opened += "again" }, true)
        assertEquals(false, ProfileGate.pinRequiredState.value)
        assertEquals(listOf("adult", "again"), opened)

        // An unlock older than 30 minutes asks again; with "require PIN" off it never asks.
        controls.unlockTime = System.currentTimeMillis() - 31 * 60_000L
        requestAdultAccess(null, { opened += "late" }, true)
        assertEquals(true, ProfileGate.pinRequiredState.value)
        ProfileGate.pinRequiredState.value = false
        controls.prefs.edit().putBoolean("require_pin_for_adult", false).commit()
        requestAdultAccess(null, { opened += "free" }, true)
        assertEquals(listOf("adult", "again", "free"), opened)
    }

    @Test
    fun tagsRailsSearchAndATitlePlayed() {
        val store = AdultLocalContinueStore(app, db.getAdultContinueDao())
        val vm = AdultViewModel(api, store)
        await("adult home") { !vm.uiState.value.isLoadingHome && vm.uiState.value.tags.isNotEmpty() }
        val s = vm.uiState.value
        assertTrue(s.tags.map { it.tag }.containsAll(listOf("lounge", "late", "classic", "couples")))
        val lounge = s.homeRails.first { it.tag == "lounge" }
        assertEquals(setOf("x1", "x2"), lounge.titles.map { it.id }.toSet())

        // A chip lists its tag's titles; clearing it goes back to the rails.
        vm.selectTag("Classic")
        await("by tag") { !vm.uiState.value.isLoadingResults && vm.uiState.value.resultTitles.isNotEmpty() }
        assertEquals("classic", vm.uiState.value.selectedTag)
        assertEquals(setOf("x3", "x5"), vm.uiState.value.resultTitles.map { it.streamId }.toSet())
        vm.clearTagFilter()
        assertNull(vm.uiState.value.resultLabel)
        assertTrue(vm.uiState.value.resultTitles.isEmpty())

        // A search finds titles by name.
        vm.setQuery("velvet")
        await("search") { vm.uiState.value.resultLabel == "\"velvet\"" && !vm.uiState.value.isLoadingResults && vm.uiState.value.resultTitles.isNotEmpty() }
        val title = vm.uiState.value.resultTitles.single()
        assertEquals("x4", title.streamId)

        // Playing it goes through the PIN gate (no PIN here) to the xxx engine's player route.
        ProfileGate.profileStore = ParentalControls(app)
        val routes = mutableListOf<String>()
        playAdultChannel(title, vm.resumePositionMs(title.streamId), { routes += it })
        assertEquals(1, routes.size)
        assertTrue(routes[0], routes[0].startsWith("player/xxx/x4?"))
        assertTrue(routes[0], routes[0].contains("rawIsLive=adult_vod_forced_false"))
    }

    @Test
    fun continueWatchingComesFromRoomAndResumes() {
        db.getAdultContinueDao().adultContinueUpsert(AdultContinueEntity("x3", "Classic Evening", null, 600_000L, 1_800_000L, 1_000L))
        val store = AdultLocalContinueStore(app, db.getAdultContinueDao())
        val vm = AdultViewModel(api, store)
        val last = vm.uiState.value.lastPlayed
        assertEquals(listOf("x3"), last.map { it.streamId })
        assertEquals("xxx", last[0].streamType)
        val progress = vm.progressFor("x3", null)!!
        assertEquals(600_000L, progress.positionMs)
        assertEquals(0.0f, vm.progressFor("x1", null)?.fraction() ?: 0.0f, 0.0f)
        assertEquals(600_000L, vm.resumePositionMs("x3"))
        // A title stored without its length takes the card's own (CacheEntryLookup).
        db.getAdultContinueDao().adultContinueUpsert(AdultContinueEntity("x4", "Late Show", null, 300_000L, 0L, 2_000L))
        store.loadRows()
        assertEquals(0.25f, vm.progressFor("x4", 1_200)!!.fraction(), 0.0f)

        // The resume position goes into the player route as its start position.
        ProfileGate.profileStore = ParentalControls(app)
        val routes = mutableListOf<String>()
        playAdultChannel(last[0], vm.resumePositionMs("x3"), { routes += it })
        assertTrue(routes[0], routes[0].contains("startPosition=600000"))
    }
}
