package app.navigation2

import android.os.SystemClock
import android.view.KeyEvent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import app.browse.AppStart
import app.core2.AppComponent
import com.drareza.DrareZaApp
import com.drareza.SnapshotApplier
import com.drareza.network.CronetManager
import com.drareza.ui.screens.player.PlayerActivity
import com.drareza.ui.screens.player.PlayerHarness
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import stubs.backend.BackendServer

/**
 * The player activity from the start (DrareZaApp + MainActivity + nav host, behind the licence
 * check): Resume on a movie's detail page launches PlayerActivity with the intent that resumes at
 * the saved position, and the player's result brings MainActivity back to the detail page.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h720dp-land", shadows = [PlayerHarness.TvSurfaceView::class, PlayerHarness.RealTimeAudioTrack::class])
class PlayerReturnTest {
    companion object {
        @BeforeClass @JvmStatic fun startBackend() { BackendServer.shared().routeAllHere() }
    }

    @get:Rule(order = 0) val snapshotApplier = SnapshotApplier()
    @get:Rule(order = 1) val compose = createEmptyComposeRule()
    private val start = AppStart(compose)
    private var player: ActivityController<PlayerActivity>? = null

    @After fun release() {
        runCatching { player?.let { if (!it.get().isDestroyed) it.pause().stop().destroy() } }
        runCatching { ActivityController.of(start.activity).pause().stop().destroy() }
        start.release()
    }

    private fun awaitThat(what: String, timeoutMs: Long = 30_000, test: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!test()) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            start.pump(100)
        }
    }

    @Test
    fun resumeOnTheDetailPagePlaysFromTheSavedPositionAndTheResultReturnsToTheDetailPage() {
        start.open()
        awaitThat("Cronet") { CronetManager.getInstance().isInitialized() }
        val progress = (ApplicationProvider.getApplicationContext<DrareZaApp>().generatedComponent() as AppComponent)
            .watchProgressRepository.get()
        runBlocking { progress.saveProgress("vod", "105", 2_500L, 5_000L, "The Salt Archive", null) }
        try {
            start.navigate("movie_detail/105")
            start.awaitText("Resume")
            val main = shadowOf(start.activity)
            while (main.nextStartedActivityForResult != null) Unit
            compose.onAllNodesWithText("Resume")[0].performClick()
            var launched: org.robolectric.shadows.ShadowActivity.IntentForResult? = null
            awaitThat("the player launched") { launched = main.nextStartedActivityForResult; launched != null }
            assertTrue(start.route()!!.startsWith("player/"))

            // The intent: the movie (vod) with no start of its own, so PlayerActivity looks up the
            // saved position; the way back is the detail page.
            val intent = launched!!.intent
            assertEquals(PlayerActivity::class.java.name, intent.component?.className)
            assertEquals("vod", intent.getStringExtra("streamType"))
            assertEquals("105", intent.getStringExtra("streamId"))
            assertFalse(intent.hasExtra("startPosition"))
            assertEquals("movie_detail/105", intent.getStringExtra("returnRoute"))

            // PlayerActivity from that intent (the TV creates its surface) starts at the saved position.
            player = Robolectric.buildActivity(PlayerActivity::class.java, intent).setup()
            val p = player!!.get()
            (p.surfaceView!!.holder as PlayerHarness.TvHolder).create()
            awaitThat("the player ready", 60_000) { p.wrapper?.isReady == true || p.isFinishing }
            assertFalse(p.isFinishing)
            val from = SystemClock.uptimeMillis()
            awaitThat("the saved position", 5_000) { p.wrapper!!.currentPosition >= 2_500L }
            assertTrue("resumed after ${SystemClock.uptimeMillis() - from} ms", SystemClock.uptimeMillis() - from < 1_800L)

            // BACK leaves the player; its result (as the system hands it to MainActivity) returns to the detail page.
            p.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
            p.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
            awaitThat("the player leaves") { p.isFinishing }
            main.receiveResult(intent, shadowOf(p).resultCode, shadowOf(p).resultIntent)
            start.pump(1_000)
            assertEquals("movie_detail/{movieId}", start.route())
            assertEquals("105", start.activity.navController!!.currentBackStackEntry?.arguments?.getString("movieId"))
        } finally {
            runBlocking { progress.clearProgress("vod", "105") }
        }
    }
}
