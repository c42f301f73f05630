package app.livetv

import android.view.KeyEvent
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import app.epg.view.ProgramGridView
import app.player.ui.NavigationBarEntryPoint
import com.drareza.SnapshotApplier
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

/**
 * Live TV on the backend stand-in, through LiveTvViewModel and LiveTvScreen: the region's
 * categories, a category's channels, My Channels and channel favourites, now/next of the focused
 * channel, a programme's actions in the guide and its reminder.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = LiveTvTestApp::class)
class LiveTvTest {
    @get:Rule(order = 0) val snapshotApplier = SnapshotApplier()
    @get:Rule(order = 1) val compose = createEmptyComposeRule()

    private lateinit var g: LiveTvGraph
    private lateinit var vm: LiveTvViewModel

    @Before
    fun setUp() {
        g = LiveTvGraph(ApplicationProvider.getApplicationContext(), "LTV12345")
        LiveTvTestApp.component = object : NavigationBarEntryPoint, dagger.hilt.internal.GeneratedComponent {
            override fun profileManager() = g.profiles
        }
        vm = g.liveTvViewModel()
        // The guide's focus memory is process-wide: no channel played before this test.
        app.navigation2.FocusMemory.lastFocusState = null
    }

    private val opened = mutableListOf<org.robolectric.android.controller.ActivityController<ComponentActivity>>()

    private fun open(): ComponentActivity = Robolectric.buildActivity(ComponentActivity::class.java).setup().also { opened += it }.get()

    @After
    fun tearDown() {
        // The screens end (their mini preview's player released) before the graph closes.
        opened.forEach { runCatching { it.pause().stop().destroy() } }
        com.drareza.player.MiniPreviewLimiter.stopAndReleaseActivePreview("test_end")
        LiveTvTestApp.component = null
        g.close()
    }

    private fun awaitChannels(what: String) = g.await(what) { vm.channels.value.isNotEmpty() && !vm.loadingView.value }

    @Test
    fun regionCategoriesAndACategorysChannelsLoad() {
        g.await("categories") { vm.categories.value.isNotEmpty() }
        // One region's categories; the landing category is the region's first.
        val sections = vm.sections.value
        assertEquals(2, sections.size)
        val region = vm.regionView.value
        assertTrue(region, sections.any { it.region == region })
        val names = vm.categories.value.map { it.categoryName }
        awaitChannels("first category's channels")
        assertEquals(vm.categories.value.first().categoryId, vm.selectedCategoryId.value)
        assertTrue(vm.channels.value.isNotEmpty())

        // Another category: its channels replace the list, chunk by chunk until the last.
        val other = vm.categories.value[1]
        vm.selectCategory(other.categoryId)
        g.await("channels of ${other.categoryName}") {
            vm.channels.value.isNotEmpty() && vm.channels.value.all { it.categoryId == other.categoryId } && !vm.canLoadMore()
        }
        assertTrue(names.contains(other.categoryName))
        // Every row of the list gets its EPG when the guide asks for the rows around the viewport.
        vm.firstVisibleIndex = 0
        vm.lastVisibleIndex = vm.channels.value.lastIndex
        vm.prefetchAhead(0)
        g.await("EPG rows") { vm.channels.value.all { vm.hasLoadedEpg(it.streamId) } }
    }

    @Test
    fun myChannelsListFavouritesAndFocusShowsNowNext() {
        awaitChannels("channels")
        val channel = vm.channels.value.first()
        // Long press on a channel: added to My TV (a channel favourite).
        vm.onChannelClicked(channel)
        g.await("favourite") { vm.isFavorite(channel.streamId) }
        vm.selectCategory("MY_CHANNELS")
        g.await("My Channels") { vm.channels.value.any { it.streamId == channel.streamId } }
        assertEquals(channel.name, vm.channels.value.first { it.streamId == channel.streamId }.name)
        // Again: removed.
        vm.onChannelClicked(channel)
        g.await("removed") { !vm.isFavorite(channel.streamId) }

        // Focus on a channel shows its programme now (and next) in the mini preview.
        vm.onChannelFocused(channel)
        g.await("now/next") { vm.miniPlayState.value?.now?.title?.isNotBlank() == true }
        assertEquals(channel.streamId, vm.miniPlayState.value!!.channel.streamId)
    }

    @Test
    fun programmePopupShowsDetailsAndSetsAReminder() {
        val activity = open()
        activity.setContent {
            LiveTvScreen({}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, null, vm)
        }
        awaitChannels("channels")
        vm.firstVisibleIndex = 0
        vm.lastVisibleIndex = vm.channels.value.lastIndex
        vm.prefetchAhead(0)
        val channel = vm.channels.value.first()
        g.await("EPG of ${channel.name}") { vm.hasLoadedEpg(channel.streamId) }
        compose.waitForIdle()
        val grid = findGrid(activity.window.decorView)!!
        grid.measure(1280, 600)
        grid.layout(0, 0, 1280, 600)
        val program = grid.getProgramsForRow(0).first { it.endTimestamp > System.currentTimeMillis() / 1000L }
        grid.onLongPressProgram!!.invoke(channel, program)
        compose.waitForIdle()
        compose.onNodeWithTag("program_popup").assertExists()
        compose.onNodeWithText(program.title).assertExists()
        assertFalse(vm.hasReminder(program.startTimestamp, channel.streamId))
        compose.onNodeWithText("Add to My Reminders").performClick()
        compose.waitForIdle()
        // Listed (and kept on disk), and the popup closed.
        val reminder = g.reminders.reminders.value.single()
        assertEquals(program.title, reminder.programTitle)
        assertEquals(channel.streamId, reminder.channelId)
        assertEquals(program.endTimestamp, reminder.stopTimestamp)
        compose.onNodeWithTag("program_popup").assertDoesNotExist()
        val reloaded = app.reminders.RemindersManager(g.app, com.drareza.network.DrareZaMoshi.create())
        assertTrue(reloaded.hasReminder(program.startTimestamp, channel.streamId))
        // Toggling again removes it.
        grid.onLongPressProgram!!.invoke(channel, program)
        compose.waitForIdle()
        compose.onNodeWithText("Remove Reminder").performClick()
        compose.waitForIdle()
        assertTrue(g.reminders.reminders.value.isEmpty())
    }

    private fun press(view: ProgramGridView, keyCode: Int) {
        view.onKeyDown(keyCode, KeyEvent(KeyEvent.ACTION_DOWN, keyCode))
        view.onKeyUp(keyCode, KeyEvent(KeyEvent.ACTION_UP, keyCode))
        Thread.sleep(150)
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle()
    }

    private fun findGrid(view: android.view.View): ProgramGridView? {
        if (view is ProgramGridView) return view
        if (view is android.view.ViewGroup) {
            for (i in 0 until view.childCount) findGrid(view.getChildAt(i))?.let { return it }
        }
        return null
    }
}
