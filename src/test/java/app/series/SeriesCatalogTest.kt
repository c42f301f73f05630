package app.series

import android.app.Application
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.isFocused
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.pressKey
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.test.core.app.ApplicationProvider
import app.catalog.BrowseMemoryCoordinator
import app.category.CatalogGraph
import app.image.CronetImageLoader
import app.navigation2.FocusMemory
import com.drareza.SnapshotApplier
import com.drareza.crash.NetworkProber
import com.drareza.crash.StreamErrorReporter
import com.drareza.data.api.AcsApiService
import com.drareza.data.repository.DeviceInfoCollector
import com.drareza.data.repository.HeroAdRepository
import app.parental.ParentalControls
import app.playback.StreamFaultSuppressStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import app.browse.BrowseTestApp
import store.StreamErrorAckStore

/**
 * The series catalogue (SeriesScreen + SeriesViewModel, as ServiceProvider slot 18 builds it) on
 * the backend stand-in: the series rail manifest and the first rail's items load, a started series
 * shows its watch progress, OK opens the focused series, coming back focuses the remembered card,
 * and moving right past the rail's last loaded card brings in its next chunk.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = BrowseTestApp::class, qualifiers = "w960dp-h540dp")
@OptIn(ExperimentalTestApi::class)
class SeriesCatalogTest {
    @get:Rule(order = 0) val snapshotApplier = SnapshotApplier()
    @get:Rule(order = 1) val compose = createEmptyComposeRule()

    private lateinit var g: CatalogGraph
    private val store = ViewModelStore()

    @Before
    fun setUp() {
        g = CatalogGraph(ApplicationProvider.getApplicationContext(), "dk-series-1")
        // The navigation bar over the catalogue reads the current profile through the app's component.
        (g.app as BrowseTestApp).profiles = g.profiles
    }

    @After
    fun tearDown() {
        store.clear()
        g.close()
    }

    private fun viewModel(): SeriesViewModel = ViewModelProvider(store, viewModelFactory {
        initializer {
            val parental = ParentalControls(g.app)
            val deviceInfo = DeviceInfoCollector(g.app, parental)
            val suppress = StreamFaultSuppressStore(g.db.getStreamFaultSuppressDao(), g.db.getStreamErrorAckDao(), CoroutineScope(Dispatchers.IO))
            val reporter = StreamErrorReporter(
                g.app, AcsApiService(g.client, g.creds), g.creds, NetworkProber(g.app, deviceInfo), deviceInfo, g.tracker,
                StreamErrorAckStore(g.db.getStreamErrorAckDao()), suppress, parental,
            )
            SeriesViewModel(g.repo, g.progress, g.watched, g.favorites, reporter, HeroAdRepository(), g.bus, g.app, BrowseMemoryCoordinator())
        }
    })[SeriesViewModel::class.java]

    private fun tree(): String = compose.onAllNodes(isFocused()).fetchSemanticsNodes().map { it.config.toString() }.toString() +
        compose.onRoot(useUnmergedTree = false).printToString().take(3000)

    private fun focusedIs(id: String) = runCatching { compose.onNode(isFocused()).assert(hasTestTag("card_$id")) }.isSuccess

    @Test
    fun railsProgressOpeningASeriesAndFocusMemory() {
        // Half of an episode of series 502 was watched.
        runBlocking {
            g.progress.saveProgress("episode", "502-1-1", 1_200_000L, 2_400_000L, "S1E1", null,
                seriesId = "502", seasonNumber = 1, episodeNumber = 1)
        }
        val vm = viewModel()
        val loader = CronetImageLoader(g.app, g.cronet)
        val opened = mutableListOf<String>()
        var shown by mutableStateOf(true)
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent {
            if (shown) SeriesScreen(null, { opened += it }, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, loader, vm)
        }
        // Time passes for the screen's effects (their delays run on the test clock), then the UI settles.
        val idle = { compose.mainClock.advanceTimeBy(48); compose.waitForIdle() }

        g.await("first rail", idle) { vm.rails.value.firstOrNull()?.isLoaded == true }
        val rail = vm.rails.value[0]
        assertEquals("s_all", rail.categoryId)
        assertEquals("All Series", rail.categoryName)
        val ids = rail.items.map { seriesCardId(it)!! }
        assertEquals(listOf("501", "502", "503", "504"), ids)
        assertTrue(vm.rails.value.any { it.chunk1Url.endsWith("/s_drama_1.json") })
        // The started series carries its progress (half watched).
        g.await("progress") { vm.watchPositions.value["502"] != null }
        assertEquals(0.5f, vm.watchPositions.value["502"]!!.fraction)

        // The first card takes focus; Right, then OK opens the second series.
        g.await("first focus", idle, ::tree) { focusedIs("501") }
        compose.onNode(isFocused()).performKeyInput { pressKey(Key.DirectionRight) }
        idle()
        assertTrue(focusedIs("502"))
        compose.onNode(isFocused()).performKeyInput { pressKey(Key.DirectionCenter) }
        idle()
        assertEquals(listOf("502"), opened)
        assertEquals("502", FocusMemory.focusPrefs(g.app, "series").getString("item_id", null))

        // Back from the detail: the card is focused again.
        shown = false
        idle()
        shown = true
        g.await("focus restored", idle, ::tree) { focusedIs("502") }

        // Paging: the stand-in's rails come in chunks of 4; focus near the end fetches the next chunk.
        assertTrue(vm.rails.value[0].hasMore)
        repeat(2) {
            compose.onNode(isFocused()).performKeyInput { pressKey(Key.DirectionRight) }
            idle()
        }
        g.await("fourth card", idle, ::tree) { focusedIs("504") }
        g.await("next chunk", idle) { vm.rails.value[0].items.size == 8 }
        assertEquals(listOf("501", "502", "503", "504", "505", "506", "507", "508"), vm.rails.value[0].items.map { seriesCardId(it)!! })
        compose.onNode(isFocused()).performKeyInput { pressKey(Key.DirectionRight) }
        idle()
        g.await("fifth card", idle, ::tree) { focusedIs("505") }
        compose.onNodeWithText("Lantern Street").assertExists()
    }
}
