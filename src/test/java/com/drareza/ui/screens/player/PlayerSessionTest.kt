package com.drareza.ui.screens.player

import android.app.Activity
import android.os.SystemClock
import android.view.KeyEvent
import app.watched.MediaType
import com.drareza.data.profile.UserProfile
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** A movie's session in PlayerActivity: the remote's controls, the clock, tracks, resume, saves at exit, watched, the ended page. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PlayerHarness.TvSurfaceView::class, PlayerHarness.RealTimeAudioTrack::class])
class PlayerSessionTest : PlayerHarness() {
    private val movie = arrayOf<Pair<String, Any>>(
        "streamType" to "vod", "streamId" to "101", "streamName" to "The Copper Road", "tmdbId" to "101", "extension" to "mp4",
        "returnRoute" to "movie_detail/101",
    )

    @Before
    fun mainProfile() {
        component.profileManager().switchProfile(UserProfile(PROFILE, "Main", isDefault = true))
    }

    private fun PlayerActivity.key(code: Int, holdMs: Long = 0) {
        dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, code))
        var repeat = 1
        var held = 0L
        while (held < holdMs) {
            pump(50); held += 50
            dispatchKeyEvent(KeyEvent(0L, 0L, KeyEvent.ACTION_DOWN, code, repeat++))
        }
        dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, code))
        pump(100)
    }

    @Test
    fun remoteShowsControlsPausesSeeksAndTheEndedPageLeavesWithTheResult() {
        // The player route always passes startPosition (0 unless resuming).
        val player = open(playerIntent(*movie, "startPosition" to 0L))
        awaitPlaying(player)
        val engine = player.wrapper!!

        // OK (play/pause on VOD) shows the controls with the title and the clock (position / 0:05), and pauses.
        assertFalse(player._showControls.value)
        player.key(KeyEvent.KEYCODE_DPAD_CENTER)
        assertTrue(player._showControls.value)
        assertTrue(await(3_000) { shown("The Copper Road") && shown("0:05") })
        assertFalse(engine.isPlaying)
        pump(200)
        val paused = engine.currentPosition
        pump(600)
        assertTrue("paused at $paused, now ${engine.currentPosition}", engine.currentPosition - paused < 50)
        // The play/pause key starts it again; BACK hides the controls and stays in the player.
        player.key(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)
        assertTrue(await(3_000) { engine.isPlaying && engine.currentPosition > paused + 200 })
        player.key(KeyEvent.KEYCODE_BACK)
        assertFalse(player._showControls.value)
        assertFalse(player.isFinishing)

        // One step back (10 s) from ~1 s lands on the start.
        player.key(KeyEvent.KEYCODE_DPAD_LEFT)
        assertTrue(await(3_000) { engine.currentPosition < 1_000 })

        // MENU opens the settings: subtitles off by default, the stream's audio track listed and selected.
        player.key(KeyEvent.KEYCODE_MENU)
        assertTrue(await(3_000) { shown("Subtitles") && shown("✓ Off") && shown("✓ Audio 1") })
        compose.onAllNodesWithText("✓ Audio 1", useUnmergedTree = true).onFirst().performClick()
        pump(200)
        assertTrue(engine.audioTracks.single().isSelected && engine.isPlaying)
        player.key(KeyEvent.KEYCODE_BACK)
        assertFalse(shown("Subtitles"))

        // Holding RIGHT scrubs forward (10 s steps) to the end: the movie ends and the ended page shows, then
        // the player leaves with RESULT_OK and its return route, the progress saved and the title marked watched.
        player.key(KeyEvent.KEYCODE_DPAD_RIGHT, holdMs = 600)
        assertTrue(await(10_000) { shown("Finished") })
        // The ended page counts down 4 s; BACK leaves at once.
        player.key(KeyEvent.KEYCODE_BACK)
        assertTrue(player.isFinishing)
        val result = shadowOf(player)
        assertEquals(Activity.RESULT_OK, result.resultCode)
        assertEquals("movie_detail/101", result.resultIntent?.getStringExtra("returnRoute"))
        assertTrue(await(5_000) { component.watchedManager.get().isWatched("101", MediaType.MOVIE) })
    }

    @Test
    fun resumesFromSavedProgressAndSavesTheProgressAtExit() {
        // A title no other test of this account plays (its saves on the stand-in stay this test's).
        val progress = component.watchProgressRepository.get()
        runBlocking { progress.saveProgress("vod", "102", 2_500L, 5_000L, "Small Hours", null, tmdbId = "102") }

        val player = open(playerIntent("streamType" to "vod", "streamId" to "102", "streamName" to "Small Hours", "tmdbId" to "102",
            "extension" to "mp4"))
        awaitPlaying(player)
        // The saved position is sought once READY settles (sooner than playing from the start would reach it).
        val from = SystemClock.uptimeMillis()
        assertTrue(await(5_000) { player.wrapper!!.currentPosition >= 2_500L })
        assertTrue("resumed after ${SystemClock.uptimeMillis() - from} ms", SystemClock.uptimeMillis() - from < 1_800L)

        // After a while of playing, BACK leaves: the position reached is saved.
        assertTrue(await(5_000) { player.wrapper!!.currentPosition > 3_000L })
        player.key(KeyEvent.KEYCODE_BACK)
        assertTrue(await(5_000) { player.isFinishing })
        val saved = progress.getProgress("vod", "102")
        assertTrue("saved $saved", saved > 3_000L)
    }

    @Test
    fun liveChannelIgnoresPauseSeekAndInPlayerZapping() {
        val player = open(playerIntent("streamType" to "live", "streamId" to "1001", "streamName" to "Channel One", "isLive" to "true"))
        awaitPlaying(player)
        val url = player.streamUrl
        val engine = player.wrapper!!
        player.key(KeyEvent.KEYCODE_CHANNEL_UP)
        player.key(KeyEvent.KEYCODE_CHANNEL_DOWN)
        player.key(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)
        pump(300)
        assertEquals(url, player.streamUrl)
        assertTrue(engine === player.wrapper && engine.isPlaying)
    }
}
