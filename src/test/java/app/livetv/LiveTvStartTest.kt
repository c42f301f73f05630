package app.livetv

import android.graphics.SurfaceTexture
import android.view.KeyEvent
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.graphics.Bitmap
import android.graphics.Canvas
import android.content.Intent
import android.os.Looper
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToKey
import androidx.lifecycle.ViewModelProvider
import app.browse.AppStart
import app.core2.AppComponent
import app.epg.view.ProgramGridView
import app.navigation2.FocusMemory
import app.parental.RemoteKeys
import app.ralravik.RalraVikViewModel
import com.drareza.DrareZaApp
import com.drareza.SnapshotApplier
import com.drareza.data.profile.UserProfile
import com.drareza.network.CronetManager
import com.drareza.player.IPlayer
import com.drareza.player.MiniPreviewLimiter
import com.drareza.ui.screens.player.PlayerActivity
import com.drareza.ui.screens.player.PlayerHarness
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowToast
import dagger.hilt.android.EntryPointAccessors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import java.util.concurrent.atomic.AtomicInteger
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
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
 * the programme guide of the livetv route (channels by hours with their logos, the D-pad, OK plays
 * the channel in PlayerActivity, which records it once watched 10 s, by its heartbeat and at its
 * end; back from the player the cursor is on the channel played; a long OK opens the programme's
 * actions, Add to My TV puts it on My TV), the regions, an adult category's letter rails and the PIN
 * before an adult channel plays; the live_sport route (a team channel and a sport TV channel
 * played, the 10-minute auto-refresh on the compose clock, skipped while something plays), and the
 * streams_247 route, which leaves for home as the first commit's does.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h720dp-land", shadows = [PlayerHarness.TvSurfaceView::class, PlayerHarness.RealTimeAudioTrack::class])
class LiveTvStartTest {
    companion object {
        @BeforeClass @JvmStatic fun startBackend() { BackendServer.shared().routeAllHere() }
    }

    @get:Rule(order = 0) val snapshotApplier = SnapshotApplier()
    @get:Rule(order = 1) val compose = createEmptyComposeRule()
    private val start = AppStart(compose)

    @After fun release() {
        // The screen ends as on a TV (its mini preview's player released); the preview slot is process-wide.
        runCatching { ActivityController.of(start.activity).pause().stop().destroy() }
        MiniPreviewLimiter.stopAndReleaseActivePreview("test_end")
        start.release()
    }

    private var player: org.robolectric.android.controller.ActivityController<PlayerActivity>? = null

    /** The guide's focus memory is process-wide: each test starts without a channel played. */
    @Before fun noChannelPlayed() {
        FocusMemory.lastFocusState = null
        // The clock moves with pump alone (the mini preview's frames never let compose idle).
        compose.mainClock.autoAdvance = false
    }

    @After fun closePlayer() { runCatching { player?.let { if (!it.get().isDestroyed) it.pause().stop().destroy() } } }

    private val component get() = start.activity.application.let { (it as DrareZaApp).generatedComponent() as AppComponent }

    private fun openBehindTheCheck() {
        start.open()
        val end = System.currentTimeMillis() + 30_000
        while (!CronetManager.getInstance().isInitialized() && System.currentTimeMillis() < end) start.pump(200)
        // The profile the welcome decision would have chosen (watches and favourites are the
        // profile's), and the live services' tokens an active device's status carries.
        component.profileManager().switchProfile(UserProfile("7000123-01", "Ana"))
        component.credentialsManager().saveOsp1Token("tok1")
        component.credentialsManager().saveOsp2Token("tok2")
        start.pump(500)
    }

    /** The livetv route's guide once its channels show, laid out as on the TV. */
    private fun openGuide(): ProgramGridView {
        start.navigate("livetv")
        return awaitGrid()
    }

    private fun awaitGrid(): ProgramGridView {
        var grid: ProgramGridView? = null
        awaitThat("the guide's channels") {
            grid = findGrid(start.activity.window.decorView)
            (grid?.channels?.size ?: 0) > 2
        }
        val g = grid!!
        g.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY))
        g.layout(0, 0, 1280, 600)
        // The guide takes the focus on entry (its first row, or the channel played).
        awaitThat("the guide focused") { g.isFocused }
        start.pump(500)
        return g
    }

    private fun liveTvViewModel() = ViewModelProvider(start.activity.navController!!.currentBackStackEntry!!)[LiveTvViewModel::class.java]

    private fun awaitThat(what: String, timeoutMs: Long = 30_000, test: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!test()) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            start.pump(200)
        }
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
    fun theGuideMovesWithTheDpadAndPlays() {
        openBehindTheCheck()
        val g = openGuide()
        assertEquals("livetv", start.route())
        awaitThat("programmes of the second row") { g.getProgramsForRow(1).size > 1 }
        val channel = g.channels[1]

        // Down one channel, right one programme: the selection follows.
        key(g, KeyEvent.KEYCODE_DPAD_DOWN)
        assertEquals(channel.streamId, g.getSelectionInfo()!!.streamId)
        key(g, KeyEvent.KEYCODE_DPAD_RIGHT)
        val programme = g.getProgramsForRow(1)[1]
        assertEquals(programme.startTimestamp, g.getSelectionInfo()!!.playedAt)

        // OK: the channel plays (the player route launches PlayerActivity with its id).
        key(g, KeyEvent.KEYCODE_DPAD_CENTER)
        assertEquals(channel.streamId, awaitLaunch("the player"))
        assertTrue(programme.title.isNotBlank())
    }

    /** The row version of the profile's record of [streamId] in the stand-in's watched channels (asked directly: the app holds its own requests back while it plays). */
    private fun savedWatch(profile: String, streamId: String): Long? {
        val list = org.json.JSONObject(java.net.URL(BackendServer.shared().baseUrl() +
            "/save/v10/watched/linear_tv_channels/list?account_number=7000123&device_key=a1b2c3d4e5f60718&profile_account_number=$profile").readText())
        val items = list.optJSONArray("items") ?: return null
        return (0 until items.length()).map { items.getJSONObject(it) }.firstOrNull { it.optString("content_id") == streamId }?.optLong("row_version")
    }

    /** Waits for [test] with real time and the main looper's clock at one pace (the tune-in's 10 s run on the former, the player's heartbeat on the latter). */
    private fun paceUntil(what: String, timeoutMs: Long, test: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!test()) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            compose.mainClock.advanceTimeBy(100)
            Thread.sleep(100)
        }
    }

    /**
     * A live channel played from the guide (PlayerActivity from the intent the player route
     * launched) is tuned in: the service's record of it comes once the channel has played 10 s, then
     * with the player's 30 s heartbeat, and once more when the player stops (HOME).
     */
    @Test
    fun aLiveChannelWatchedTenSecondsIsRecordedWithItsHeartbeatAndEndSave() {
        openBehindTheCheck()
        val profile = component.profileManager().currentProfileAccountNumber!!
        val g = openGuide()
        key(g, KeyEvent.KEYCODE_DPAD_DOWN)
        key(g, KeyEvent.KEYCODE_DPAD_DOWN)
        val channel = g.channels[2]
        // The mini preview has no surface here (Robolectric draws no hardware layer): the player
        // plays the channel itself rather than adopting the preview's player.
        MiniPreviewLimiter.stopAndReleaseActivePreview("test")
        key(g, KeyEvent.KEYCODE_DPAD_CENTER)
        var intent: Intent? = null
        awaitThat("the player") { intent = shadowOf(start.activity).nextStartedActivity; intent != null }
        assertEquals(channel.streamId, intent!!.getStringExtra("streamId"))
        // The guide's own record of the play (the watch history) comes first.
        awaitThat("the guide's record") { savedWatch(profile, channel.streamId) != null }
        val played = savedWatch(profile, channel.streamId)!!

        val tunedIn = System.currentTimeMillis()
        player = Robolectric.buildActivity(PlayerActivity::class.java, intent).setup()
        val p = player!!.get()
        (p.surfaceView!!.holder as PlayerHarness.TvHolder).create()
        paceUntil("the channel playing", 60_000) { p.wrapper?.isPlaying == true || p.isFinishing }
        assertFalse(p.isFinishing)
        assertEquals("not recorded at once", played, savedWatch(profile, channel.streamId))
        paceUntil("the record after 10 s", 25_000) { savedWatch(profile, channel.streamId)!! > played }
        assertTrue("recorded after 10 s", System.currentTimeMillis() - tunedIn >= 10_000)
        val watched = savedWatch(profile, channel.streamId)!!

        // The heartbeat, 30 s after the start.
        paceUntil("the heartbeat's record", 40_000) { savedWatch(profile, channel.streamId)!! > watched }
        val beat = savedWatch(profile, channel.streamId)!!

        // HOME leaves the player (it stops): the watch end is saved.
        player!!.pause().stop()
        paceUntil("the watch end's record", 10_000) { savedWatch(profile, channel.streamId)!! > beat }
    }

    /** BACK until the player leaves (the first hides the live controls it opens with). */
    private fun leave(p: PlayerActivity) {
        awaitThat("the player leaves") {
            p.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
            p.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
            start.pump(300)
            p.isFinishing
        }
    }

    /**
     * Back from the player (PlayerActivity run from the launched intent, BACK, its result handed to
     * MainActivity), the guide, built anew, has its cursor on the channel played, at the time chosen.
     */
    @Test
    fun backFromThePlayerTheGuidesCursorIsOnTheChannelPlayed() {
        openBehindTheCheck()
        val g = openGuide()
        key(g, KeyEvent.KEYCODE_DPAD_DOWN)
        key(g, KeyEvent.KEYCODE_DPAD_DOWN)
        key(g, KeyEvent.KEYCODE_DPAD_RIGHT)
        val chosen = g.getSelectionInfo()!!
        val programme = g.getProgramsForRow(chosen.epgPosition).firstOrNull { it.startTimestamp == chosen.playedAt }
        MiniPreviewLimiter.stopAndReleaseActivePreview("test")
        val main = shadowOf(start.activity)
        while (main.nextStartedActivityForResult != null) Unit
        key(g, KeyEvent.KEYCODE_DPAD_CENTER)
        var launched: org.robolectric.shadows.ShadowActivity.IntentForResult? = null
        awaitThat("the player launched") { launched = main.nextStartedActivityForResult; launched != null }
        val intent = launched!!.intent
        assertEquals(chosen.streamId, intent.getStringExtra("streamId"))
        player = Robolectric.buildActivity(PlayerActivity::class.java, intent).setup()
        val p = player!!.get()
        (p.surfaceView!!.holder as PlayerHarness.TvHolder).create()
        awaitThat("the player ready", 60_000) { p.wrapper?.isReady == true || p.isFinishing }
        assertTrue(findGrid(start.activity.window.decorView) == null)
        leave(p)
        main.receiveResult(intent, shadowOf(p).resultCode, shadowOf(p).resultIntent)
        var again: ProgramGridView? = null
        awaitThat("the cursor on ${chosen.streamId}") {
            again = findGrid(start.activity.window.decorView)
            again?.getSelectionInfo()?.streamId == chosen.streamId
        }
        assertEquals("livetv", start.route())
        assertTrue(again !== g)
        // At the time chosen: the one remembered, or the chosen programme's start when its row is in
        // as the cursor returns (tuneChannel), whichever comes first.
        val at = again!!.getSelectionInfo()!!
        if (programme == null) assertEquals(chosen.rowKey, at.rowKey)
        else assertTrue(at.rowKey in programme.startTimestamp until programme.endTimestamp && at.playedAt in listOf(null, programme.startTimestamp))
    }

    /** The guide draws each channel's logo (the stand-in's) in its channel column. */
    @Test
    fun theGuideDrawsChannelLogos() {
        openBehindTheCheck()
        val g = openGuide()
        val canvas = Canvas(Bitmap.createBitmap(1280, 600, Bitmap.Config.ARGB_8888))
        // The loaded logos are drawn from the image loader's cache files.
        awaitThat("the channel logos drawn") {
            g.draw(canvas)
            shadowOf(canvas).description.contains("drareza_image_cache")
        }
    }

    /** A long OK on a programme opens its actions; Add to My TV (its toast) puts the channel on My TV. */
    @Test
    fun aLongOkOpensTheActionsAndAddToMyTvShowsTheChannelOnMyTv() {
        openBehindTheCheck()
        val g = openGuide()
        key(g, KeyEvent.KEYCODE_DPAD_DOWN)
        val channel = g.channels[1]
        key(g, KeyEvent.KEYCODE_DPAD_CENTER, repeat = 15)
        g.onKeyUp(KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER))
        start.awaitText("Add to My TV")
        assertTrue(start.hasText("Add to My Reminders"))
        compose.onNodeWithText("Add to My TV").performClick()
        start.pump(500)
        assertEquals("Added to My TV", ShadowToast.getTextOfLatestToast())
        assertFalse(start.hasText("Add to My Reminders"))

        app.getSharedPreferences("drareza_welcome", android.content.Context.MODE_PRIVATE).edit()
            .putBoolean("parental_controls_promo_shown", true).commit()
        start.navigate("my_tv")
        awaitThat("${channel.name} on My TV") {
            runCatching { compose.onNodeWithTag("home").performScrollToKey("favorites") }
            compose.onAllNodesWithTag("fav:LIVE_TV:${channel.streamId}").fetchSemanticsNodes().isNotEmpty()
        }
    }

    private val app get() = start.activity.application

    /** A region chip loads that region's categories, the first one selected with its channels. */
    @Test
    fun anotherRegionsCategoriesLoad() {
        openBehindTheCheck()
        openGuide()
        val vm = liveTvViewModel()
        val other = vm.sections.value.first { it.region != vm.regionView.value }
        compose.onNodeWithText(other.region!!).performClick()
        awaitThat("${other.region}'s channels") {
            vm.regionView.value == other.region && vm.selectedCategoryId.value == other.categories.first().categoryId &&
                vm.channels.value.isNotEmpty()
        }
        for (category in other.categories) start.awaitText(category.categoryName)
    }

    private fun openAdultCategory(vm: LiveTvViewModel) {
        val adult = vm.categories.value.first { it.isAdultCat }
        compose.onNodeWithText(adult.categoryName).performClick()
        start.pump(500)
    }

    /** An adult category shows its channels as A-Z letter rails. */
    @Test
    fun anAdultCategoryShowsItsLetterRails() {
        openBehindTheCheck()
        openGuide()
        val vm = liveTvViewModel()
        openAdultCategory(vm)
        start.awaitText("Night Lounge")
        compose.onNodeWithTag("live_tv_adult_rails").assertExists()
        assertEquals(listOf("N", "V"), vm.channelGroups.value.map { it.letter })
        assertTrue(start.hasText("N") && start.hasText("V") && start.hasText("Velvet"))
    }

    /** With a PIN set, OK on an adult channel asks for it before the channel plays. */
    @Test
    fun okOnAnAdultChannelAsksThePin() {
        openBehindTheCheck()
        openGuide()
        val vm = liveTvViewModel()
        openAdultCategory(vm)
        start.awaitText("Night Lounge")
        component.pinManager.get().setPin("4321")
        while (shadowOf(start.activity).nextStartedActivity != null) Unit
        compose.onNodeWithText("Night Lounge").performClick()
        start.awaitText("Enter your PIN")
        assertNull(shadowOf(start.activity).nextStartedActivity)
        RemoteKeys.enterPin("4321") { start.pump(100) }
        assertEquals("1901", awaitLaunch("the adult channel's player"))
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
        val g = openGuide()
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

/** The guide's grid view under [view], if it shows. */
internal fun findGrid(view: View): ProgramGridView? {
    if (view is ProgramGridView) return view
    if (view is ViewGroup) for (i in 0 until view.childCount) findGrid(view.getChildAt(i))?.let { return it }
    return null
}
