package app.livetv

import android.graphics.SurfaceTexture
import android.view.KeyEvent
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import app.browse.AppStart
import app.epg.view.ProgramGridView
import app.ralravik.RalraVikViewModel
import com.drareza.DrareZaApp
import com.drareza.network.CronetManager
import com.drareza.player.IPlayer
import com.drareza.player.MiniPreviewLimiter
import com.drareza.ui.screens.player.PlayerActivity
import dagger.hilt.android.EntryPointAccessors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import java.util.concurrent.atomic.AtomicInteger
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.backend.BackendServer

/**
 * Live TV and live sports from the start (DrareZaApp + MainActivity, behind the licence check):
 * the programme guide of the livetv route (channels by hours, the D-pad, a programme's details
 * on a long OK, OK plays the channel in PlayerActivity), and the live_sport route (a team channel
 * and a sport TV channel played, the 10-minute auto-refresh on the compose clock, skipped while
 * something plays), and the streams_247 route, which leaves for home as the first commit's does.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h720dp-land")
class LiveTvStartTest {
    companion object {
        @BeforeClass @JvmStatic fun startBackend() { BackendServer.shared().routeAllHere() }
    }

    @get:Rule val compose = createEmptyComposeRule()
    private val start = AppStart(compose)

    @After fun release() {
        // The screen ends as on a TV (its mini preview's player released); the preview slot is process-wide.
        runCatching { ActivityController.of(start.activity).pause().stop().destroy() }
        MiniPreviewLimiter.stopAndReleaseActivePreview("test_end")
        start.release()
    }

    private fun openBehindTheCheck() {
        start.open()
        val end = System.currentTimeMillis() + 30_000
        while (!CronetManager.getInstance().isInitialized() && System.currentTimeMillis() < end) start.pump(200)
    }

    private fun awaitThat(what: String, timeoutMs: Long = 30_000, test: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!test()) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            start.pump(200)
        }
    }

    private fun findGrid(view: View): ProgramGridView? {
        if (view is ProgramGridView) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) findGrid(view.getChildAt(i))?.let { return it }
        return null
    }

    private fun findTexture(view: View): TextureView? {
        if (view is TextureView) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) findTexture(view.getChildAt(i))?.let { return it }
        return null
    }

    private fun key(grid: ProgramGridView, code: Int, repeat: Int = 0) {
        grid.onKeyDown(code, KeyEvent(0L, 0L, KeyEvent.ACTION_DOWN, code, repeat))
        if (repeat == 0) grid.onKeyUp(code, KeyEvent(KeyEvent.ACTION_UP, code))
        start.pump(300)
    }

    /** The player the route launched: PlayerActivity with the stream id. */
    private fun launchedStreamId(): String? {
        val intent = shadowOf(start.activity).nextStartedActivity ?: return null
        assertEquals(PlayerActivity::class.java.name, intent.component?.className)
        return intent.getStringExtra("streamId")
    }

    private fun awaitLaunch(what: String): String {
        var id: String? = null
        awaitThat(what) { id = launchedStreamId(); id != null }
        return id!!
    }

    /** PlayerActivity is not run here: its route is left as the player's return leaves it. */
    private fun backFromThePlayer() {
        compose.runOnIdle { start.activity.navController!!.popBackStack() }
        start.pump(1_000)
    }

    @Test
    fun theGuideMovesWithTheDpadShowsAProgrammesDetailsAndPlays() {
        openBehindTheCheck()
        start.navigate("livetv")
        assertEquals("livetv", start.route())
        var grid: ProgramGridView? = null
        awaitThat("the guide's channels") {
            grid = findGrid(start.activity.window.decorView)
            (grid?.channels?.size ?: 0) > 1
        }
        val g = grid!!
        g.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY))
        g.layout(0, 0, 1280, 600)
        awaitThat("programmes of the second row") { g.getProgramsForRow(1).size > 1 }
        val channel = g.channels[1]

        // Down one channel, right one programme: the selection follows.
        key(g, KeyEvent.KEYCODE_DPAD_DOWN)
        assertEquals(channel.streamId, g.getSelectionInfo()!!.streamId)
        key(g, KeyEvent.KEYCODE_DPAD_RIGHT)
        val programme = g.getProgramsForRow(1)[1]
        assertEquals(programme.startTimestamp, g.getSelectionInfo()!!.playedAt)

        // OK held: the programme's details (title, channel) with its actions.
        key(g, KeyEvent.KEYCODE_DPAD_CENTER, repeat = 15)
        g.onKeyUp(KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER))
        awaitThat("the programme popup") { start.hasText(programme.title) && start.hasText("Add to My Reminders") }
        assertTrue(start.hasText(channel.name))
        compose.onAllNodesWithText("Close").onFirst().performClick()
        start.pump(500)
        assertTrue(!start.hasText("Add to My Reminders"))

        // OK: the channel plays (the player route launches PlayerActivity with its id).
        key(g, KeyEvent.KEYCODE_DPAD_CENTER)
        assertEquals(channel.streamId, awaitLaunch("the player"))
    }

    /**
     * The mini preview: a channel focused in the guide is resolved to its play URL
     * (resolveMiniPreview) and plays in the mini player (PlayStream): the preview player is the one
     * PlayerActivity adopts for that channel (MiniPreviewLimiter), and it reaches READY on the
     * stand-in's stream once the TextureView has its surface.
     */
    @Test
    fun focusingAChannelPlaysItsPreviewInTheMiniPlayer() {
        // A preview another test's screen left running holds the one process-wide slot: stopped first.
        MiniPreviewLimiter.stopAndReleaseActivePreview("test_start")
        openBehindTheCheck()
        start.navigate("livetv")
        var grid: ProgramGridView? = null
        awaitThat("the guide's channels") {
            grid = findGrid(start.activity.window.decorView)
            (grid?.channels?.size ?: 0) > 1
        }
        val g = grid!!
        key(g, KeyEvent.KEYCODE_DPAD_DOWN)
        val channel = g.channels[1]
        var player: IPlayer? = null
        awaitThat("the preview player of ${channel.name}") {
            player = MiniPreviewLimiter.takeOrStopActivePreview("surfaceCreated", channel.streamId)
            player != null
        }
        val p = player!!
        try {
            compose.onNodeWithTag("live_tv_mini_preview").assertExists()
            // The TV's part: the TextureView gets its surface (Robolectric draws no hardware layer).
            val texture = findTexture(start.activity.window.decorView)!!
            texture.surfaceTextureListener!!.onSurfaceTextureAvailable(SurfaceTexture(0), 384, 216)
            awaitThat("the preview ready") { p.isReady || p.playbackError != null }
            assertTrue("error: ${p.playbackError}", p.isReady)
        } finally {
            p.stopImmediately()
            p.release()
        }
    }

    /** The first commit's streams_247 destination has no screen: it leaves for home at once (ChannelRouteContent). */
    @Test
    fun theStreams247RouteLeavesForHome() {
        openBehindTheCheck()
        start.navigate("streams_247")
        start.awaitRoute("home")
        assertEquals("home", start.route())
    }

    @Test
    fun liveSportsPlaysTeamAndSportTvChannelsAndRefreshesEveryTenMinutesUnlessPlaying() {
        openBehindTheCheck()
        start.navigate("live_sport")
        assertEquals("live_sport", start.route())
        val vm = ViewModelProvider(start.activity.navController!!.currentBackStackEntry!!)[RalraVikViewModel::class.java]
        awaitThat("the three feeds") {
            vm.sportEventsLoadedFlow.value == true && vm.tvChannelsLoadedFlow.value == true && vm.teamChannelsLoadedFlow.value == true
        }

        // Team channels tab: a team channel plays.
        start.awaitText("Team channels")
        compose.onAllNodesWithText("Team channels").onFirst().performClick()
        start.awaitText("Riverside FC TV")
        compose.onAllNodesWithText("Riverside FC TV").onFirst().performClick()
        val team = vm.teamChannelsFlow.value.flatMap { s -> s.leagues.flatMap { it.events } }.first { it.title == "Riverside FC TV" }
        assertEquals(team.apiId, awaitLaunch("the team channel's player"))
        backFromThePlayer()

        // Sport TV tab: a sport TV channel plays.
        compose.onAllNodesWithText("Sport TV").onFirst().performClick()
        val tv = vm.tvChannelsFlow.value.flatMap { s -> s.leagues.flatMap { it.events } }.first()
        start.awaitText(tv.title)
        compose.onAllNodesWithText(tv.title).onFirst().performClick()
        assertEquals(tv.apiId, awaitLaunch("the sport TV channel's player"))
        backFromThePlayer()

        // The auto-refresh: every 10 minutes of the screen's clock one refresh of the feeds,
        // none while playback is active.
        val refreshes = AtomicInteger()
        val watch = CoroutineScope(Dispatchers.Unconfined)
        watch.launch { vm.loadingSportEventsFlow.collect { if (it) refreshes.incrementAndGet() } }
        try {
            start.pump(1_000)
            val before = refreshes.get()
            compose.mainClock.advanceTimeBy(10 * 60 * 1000L)
            awaitThat("the 10-minute refresh") { refreshes.get() > before && !vm.loadingSportEventsFlow.value }

            val tracker = EntryPointAccessors.fromApplication(start.activity.application, DrareZaApp.AppEntryPoint::class.java)
                .activityTracker()
            tracker.setLiveTvPlayback("Sports One")
            try {
                val during = refreshes.get()
                compose.mainClock.advanceTimeBy(10 * 60 * 1000L)
                start.pump(2_000)
                assertEquals("no refresh while playing", during, refreshes.get())
            } finally {
                tracker.clearPlaybackState()
            }
            val after = refreshes.get()
            compose.mainClock.advanceTimeBy(10 * 60 * 1000L)
            awaitThat("the refresh after playback") { refreshes.get() > after }
        } finally {
            watch.cancel()
        }
        assertNotNull(vm.sportsFlow.value.firstOrNull())
    }
}
