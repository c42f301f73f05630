package com.drareza.ui.screens.player

import android.app.Application
import android.view.Surface
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.drareza.SnapshotApplier
import com.drareza.player.AudioTrackInfo
import com.drareza.player.IPlayer
import com.drareza.player.IPlayerListener
import com.drareza.player.PlayerType
import com.drareza.player.SubtitleTrackInfo
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The player's HUD and settings panel: the clock, play/pause, and the track lists of the engine. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PlayerControlsTest {
    @get:Rule(order = 0) val snapshotApplier = SnapshotApplier()
    @get:Rule(order = 1) val compose = createEmptyComposeRule()

    private fun show(content: @androidx.compose.runtime.Composable () -> Unit) {
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get().setContent { content() }
        compose.waitForIdle()
    }

    private fun controls(isLive: Boolean, isPlaying: Boolean, position: Long, onPlayPause: () -> Unit) = show {
        PlayerControls(
            "Big Movie", null, isLive, isPlaying, position, 120_000L, false, 0L, false, false, false, null,
            "2024", "2h", null, null, null, {}, {}, {}, {}, {}, {}, onPlayPause, {}, {}, false, true, false,
            FocusRequester(), {}, {},
        )
    }

    @Test
    fun vodShowsTheClockAndPlayPauseCallsBack() {
        var presses = 0
        controls(isLive = false, isPlaying = true, position = 65_000L) { presses++ }
        compose.onNodeWithText("Big Movie").assertExists()
        compose.onNodeWithText("1:05").assertExists()
        compose.onNodeWithText("2:00").assertExists()
        compose.onNodeWithText("Pause").performClick()
        assertEquals(1, presses)
    }

    @Test
    fun liveShowsLiveAndNoClock() {
        controls(isLive = true, isPlaying = true, position = 65_000L) {}
        compose.onNodeWithText("LIVE").assertExists()
        compose.onNodeWithText("2:00").assertDoesNotExist()
        // No step seek on live.
        compose.onNodeWithText("+10s").assertDoesNotExist()
    }

    @Test
    fun settingsListTheEngineTracksAndReportTheChoice() {
        val player = TracksPlayer(
            subtitles = listOf(SubtitleTrackInfo("s0", "en", "English", true, false), SubtitleTrackInfo("s1", "it", "", false, false)),
            audio = listOf(AudioTrackInfo("a0", "en", "Stereo", true), AudioTrackInfo("a1", "de", "Deutsch", false)),
        )
        val picked = mutableListOf<String>()
        show {
            PlayerSettingsModal(
                player, true, true,
                { picked += "sub:$it" }, { picked += "audio:$it" }, { picked += "off" }, { picked += "close" },
            )
        }
        compose.onNodeWithText("✓ English").assertExists()
        // A track without a label is listed by its language.
        compose.onNodeWithText("it").performClick()
        compose.onNodeWithText("Deutsch").performClick()
        compose.onNodeWithText("Off").performClick()
        compose.onNodeWithText("Close").performClick()
        assertEquals(listOf("sub:1", "audio:1", "off", "close"), picked)
    }

    /** An engine that only lists tracks. */
    private class TracksPlayer(private val subtitles: List<SubtitleTrackInfo>, private val audio: List<AudioTrackInfo>) : IPlayer {
        override fun prepare(url: String, playWhenReady: Boolean) {}
        override fun play() {}
        override fun pause() {}
        override fun stop() {}
        override fun release() {}
        override fun seekTo(positionMs: Long) {}
        override fun setVolume(volume: Float) {}
        override fun setPlaybackSpeed(speed: Float) {}
        override fun setSubtitleTrack(index: Int) {}
        override fun toggleSubtitles() {}
        override val isSubtitleEnabled = true
        override val subtitleTracks = subtitles
        override fun setAudioTrack(trackId: Int) {}
        override fun cycleAudioTrack(): String? = null
        override fun hasMultipleAudioTracks() = audio.size > 1
        override val audioTracks = audio
        override val selectedAudioTrackName: String? = audio.firstOrNull { it.isSelected }?.label
        override fun hasSubtitles() = subtitles.isNotEmpty()
        override fun setVideoSurface(surface: Surface?) {}
        override fun setVideoSurfaceSize(width: Int, height: Int) {}
        override fun addListener(listener: IPlayerListener) {}
        override fun removeListener(listener: IPlayerListener) {}
        override val bufferedPosition = 0L
        override val duration = 0L
        override val currentPosition = 0L
        override val playbackState = 1
        override val isPlaying = false
        override val isReady = false
        override val playbackError: Exception? = null
        override fun getPlayerType(): PlayerType = PlayerType.MOVIE
        override fun getUnderlyingPlayer(): Any? = null
    }
}
