package app.category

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
import app.image.CronetImageLoader
import app.navigation2.FocusMemory
import com.drareza.SnapshotApplier
import com.drareza.data.model.VodRailItem
import com.drareza.data.repository.HeroAdRepository
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import app.browse.BrowseTestApp

/**
 * The movies catalogue (CategoryScreen + MoviesViewModel, as ServiceProvider slot 11 builds it) on
 * the backend stand-in: the movies rail manifest and the first rail's first chunk load, focus near
 * a rail's end pages in its next chunks until the last, OK opens the focused movie, and coming back
 * (or the category route) focuses the remembered card (or the category's rail).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = BrowseTestApp::class, qualifiers = "w960dp-h540dp")
@OptIn(ExperimentalTestApi::class)
class MoviesCatalogTest {
    @get:Rule(order = 0) val snapshotApplier = SnapshotApplier()
    @get:Rule(order = 1) val compose = createEmptyComposeRule()

    private lateinit var g: CatalogGraph
    private val store = ViewModelStore()

    @Before
    fun setUp() {
        g = CatalogGraph(ApplicationProvider.getApplicationContext(), "dk-movies-1")
        // The navigation bar over the catalogue reads the current profile through the app's component.
        (g.app as BrowseTestApp).profiles = g.profiles
    }

    @After
    fun tearDown() {
        store.clear()
        g.close()
    }

    private fun viewModel(): MoviesViewModel = ViewModelProvider(store, viewModelFactory {
        initializer {
            MoviesViewModel(g.app, g.repo, g.progress, g.favorites, g.watched, HeroAdRepository(), g.bus, BrowseMemoryCoordinator())
        }
    })[MoviesViewModel::class.java]

    /** The focused node is the card of [id] (a movie may stand in several rails). */
    private fun tree(): String = compose.onAllNodes(isFocused()).fetchSemanticsNodes().map { it.config.toString() }.toString() +
        compose.onRoot(useUnmergedTree = false).printToString().take(3000)

    private fun focusedIs(id: String) = runCatching { compose.onNode(isFocused()).assert(hasTestTag("card_$id")) }.isSuccess

    private fun ids(vm: MoviesViewModel, rail: Int) = vm.rails.value[rail].items.map { (it as VodRailItem).id }

    @Test
    fun railsPagingOpeningAMovieAndFocusMemory() {
        val vm = viewModel()
        val loader = CronetImageLoader(g.app, g.cronet)
        val opened = mutableListOf<String>()
        var shown by mutableStateOf(true)
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent {
            if (shown) {
                CategoryScreen(
                    null, { opened += it }, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {},
                    loader, null, vm,
                )
            }
        }
        // Time passes for the screen's effects (their delays run on the test clock), then the UI settles.
        val idle = { compose.mainClock.advanceTimeBy(48); compose.waitForIdle() }

        // The manifest's rails: "All Movies" first, then one rail per tag; the first loads its chunk.
        g.await("first rail", idle) { vm.rails.value.firstOrNull()?.isLoaded == true }
        val rails = vm.rails.value
        assertEquals("m_all", rails[0].categoryId)
        assertEquals("All Movies", rails[0].categoryName)
        assertTrue(rails.map { it.chunk1Url }.toString(), rails.any { it.chunk1Url.endsWith("/m_drama_1.json") })
        assertEquals(3, rails[0].totalChunks)

        // The first card takes focus; being near the rail's end it pages in chunk 2 (4 + 4 items).
        g.await("chunk 2", idle) { ids(vm, 0).size == 8 }
        assertTrue(focusedIs(ids(vm, 0)[0]))
        assertTrue(vm.rails.value[0].hasMore)

        // Right moves along the rail; at the fifth card the last chunk comes in and paging ends.
        repeat(4) {
            compose.onNode(isFocused()).performKeyInput { pressKey(Key.DirectionRight) }
            idle()
        }
        g.await("chunk 3", idle) { ids(vm, 0).size == 10 }
        assertFalse(vm.rails.value[0].hasMore)
        assertEquals(10, ids(vm, 0).toSet().size)
        val fifth = ids(vm, 0)[4]
        assertTrue(focusedIs(fifth))

        // OK opens the focused movie, and the card is remembered.
        compose.onNode(isFocused()).performKeyInput { pressKey(Key.DirectionCenter) }
        idle()
        assertEquals(listOf(fifth), opened)
        val prefs = FocusMemory.focusPrefs(g.app, "movies")
        assertEquals("m_all", prefs.getString("category_id", null))
        assertEquals(fifth, prefs.getString("item_id", null))

        // Back from the detail: the catalogue is composed again and its focus returns to that card.
        shown = false
        idle()
        shown = true
        g.await("focus restored", idle, ::tree) { runCatching { assertTrue(focusedIs(fifth)) }.isSuccess }
    }

    @Test
    fun categoryRouteFocusesThatCategorysRail() {
        val vm = viewModel()
        val loader = CronetImageLoader(g.app, g.cronet)
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent {
            CategoryScreen(
                "m_drama", {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {},
                loader, null, vm,
            )
        }
        // Time passes for the screen's effects (their delays run on the test clock), then the UI settles.
        val idle = { compose.mainClock.advanceTimeBy(48); compose.waitForIdle() }
        g.await("drama rail", idle) { vm.rails.value.any { it.categoryId == "m_drama" && it.isLoaded } }
        val drama = vm.rails.value.indexOfFirst { it.categoryId == "m_drama" }
        assertEquals("Drama Movies", vm.rails.value[drama].categoryName)
        // The rail is loaded out of order (its index is past the first) and its first card is focused.
        assertTrue(drama > 0)
        val first = ids(vm, drama)[0]
        g.await("drama focus", idle, ::tree) { focusedIs(first) }
    }
}
