package com.drareza.ui.screens.player

import android.hardware.display.DisplayManager
import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.os.Looper
import android.os.SystemClock
import android.view.Display
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.media3.common.MimeTypes
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil
import com.drareza.R
import com.drareza.player.PathPlayerEngine
import com.drareza.player.PlaybackCounters
import com.drareza.player.SubtitlePrefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowContextImpl
import java.time.Duration
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowDisplayManager
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaCodecList

/**
 * A stream with video, subtitles and two audio tracks: the tracks listed and picked in the settings, the subtitles default
 * honoured, the display mode switched to the video's frame rate.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PlayerHarness.TvSurfaceView::class, PlayerHarness.RealTimeAudioTrack::class])
class PlayerTracksTest : PlayerHarness() {
    /** The stand-in's VOD with an English subtitle rendition and two audio renditions (English, Deutsch). */
    private fun openWithTracks(id: String = "1001"): PlayerActivity {
        val player = open(playerIntent("streamType" to "replay", "streamId" to id, "streamName" to "Evening News",
            "streamUrl" to "https://stream.example/4/replay/$id/master.m3u8"))
        awaitPlaying(player)
        assertTrue(await(5_000) { player.wrapper!!.hasSubtitles() && player.wrapper!!.audioTracks.size == 2 })
        return player
    }

    /** The TV's part: an activity's context belongs to the TV's display (Robolectric's answers none). */
    @Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
    class DisplayContext : ShadowContextImpl() {
        @Implementation
        fun getDisplay(): Display =
            RuntimeEnvironment.getApplication().getSystemService(DisplayManager::class.java)!!.getDisplay(Display.DEFAULT_DISPLAY)
    }

    /** The TV's part: an H.264 and an MPEG audio decoder (Robolectric has none). */
    @Before
    fun tvDecoders() {
        fun decoder(name: String, format: MediaFormat, outBytes: Int, caps: MediaCodecInfoBuilder.CodecCapabilitiesBuilder.() -> Unit) {
            val c = MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format).setIsEncoder(false).apply(caps).build()
            ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(name).setCapabilities(c).build())
            ShadowMediaCodec.addDecoder(name, ShadowMediaCodec.CodecConfig(64_000, 64_000) { _, out ->
                repeat(outBytes) { out.put(0) }
            })
        }
        decoder("tv.avc.decoder", MediaFormat.createVideoFormat(MimeTypes.VIDEO_H264, 1920, 1080), 16) {
            setProfileLevels(arrayOf(MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline, MediaCodecInfo.CodecProfileLevel.AVCProfileHigh).map {
                MediaCodecInfo.CodecProfileLevel().apply { profile = it; level = MediaCodecInfo.CodecProfileLevel.AVCLevel51 }
            }.toTypedArray())
            setColorFormats(intArrayOf(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible))
        }
        // One MPEG audio frame (1152 samples, mono) decodes to 2304 bytes of 16-bit PCM (HLS labels the muxed track audio/mpeg).
        decoder("tv.mp2.decoder", MediaFormat.createAudioFormat(MimeTypes.AUDIO_MPEG_L2, 48_000, 2), 2304) {}
        decoder("tv.mpeg.decoder", MediaFormat.createAudioFormat(MimeTypes.AUDIO_MPEG, 48_000, 2), 2304) {}
        MediaCodecUtil.clearDecoderInfoCache()
    }

    @After
    fun forgetDecoders() = MediaCodecUtil.clearDecoderInfoCache()

    private fun PlayerActivity.subtitleLine(): String? =
        findViewById<TextView>(R.id.tv_subtitle_overlay)?.takeIf { it.visibility == View.VISIBLE }?.text?.toString()

    private fun click(text: String) {
        compose.onAllNodesWithText(text, useUnmergedTree = true).onFirst().performClick()
        pump(300)
    }

    @Test
    fun subtitlesOnByDefaultShowTheCuesAndTheSettingsPickAudioAndTurnThemOff() {
        val player = openWithTracks()
        val engine = player.wrapper!!
        // Subtitles are on by default: the first track is selected and its cues reach the overlay.
        assertEquals(listOf("English"), engine.subtitleTracks.map { it.label })
        assertTrue(await(5_000) { player.subtitleLine()?.startsWith("Subtitle line") == true })
        assertEquals(listOf("English", "Deutsch"), engine.audioTracks.map { it.label })

        // MENU lists both: the English subtitles ticked, the English audio ticked, Deutsch offered.
        player.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU))
        player.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU))
        assertTrue(await(3_000) { shown("Subtitles") && shown("Deutsch") })
        assertEquals(2, compose.onAllNodesWithText("✓ English", useUnmergedTree = true).fetchSemanticsNodes().size)
        click("Deutsch")
        assertTrue(await(3_000) { engine.audioTracks.single { it.isSelected }.label == "Deutsch" })
        click("Off")
        assertTrue(await(3_000) { !engine.isSubtitleEnabled && player.subtitleLine() == null })
        pump(2_500)
        assertEquals(null, player.subtitleLine())
    }

    @Test
    fun subtitlesTurnedOffByDefaultStayOffWhileTheTracksAreListed() {
        // The user's default (the Subtitles setting) is off.
        SubtitlePrefs.setEnabledByDefault(app, false)
        val player = openWithTracks()
        pump(2_500)
        assertFalse(player.wrapper!!.isSubtitleEnabled)
        assertEquals(null, player.subtitleLine())
    }

    @Test
    @Config(shadows = [PlayerHarness.TvSurfaceView::class, PlayerHarness.RealTimeAudioTrack::class, DisplayContext::class])
    fun theVideosFrameRateSwitchesTheDisplayToAModeAtAMultipleOfIt() {
        // The TV's part: a display offering 50 Hz beside its current mode.
        val display = app.getSystemService(DisplayManager::class.java)!!.getDisplay(Display.DEFAULT_DISPLAY)
        val current = display.mode
        val hz50 = ShadowDisplayManager.ModeBuilder.modeBuilder(current.modeId + 1)
            .setWidth(current.physicalWidth).setHeight(current.physicalHeight).setRefreshRate(50f).build()
        ShadowDisplayManager.setSupportedModes(Display.DEFAULT_DISPLAY, current, hz50)
        // A replay no other test plays (its progress saves on the stand-in stay this test's).
        val player = openWithTracks("1093")
        // 25 fps measured from the rendered frames (the clock moves in real time here, as frames are decoded in real time):
        // the window asks for the 50 Hz mode (2x), and play resumes after the settle.
        val end = SystemClock.uptimeMillis() + 15_000
        while (SystemClock.uptimeMillis() < end && player.window.attributes.preferredDisplayModeId != hz50.modeId) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            compose.mainClock.advanceTimeBy(20)
            Thread.sleep(20)
        }
        assertEquals("current ${current.refreshRate} Hz", hz50.modeId, player.window.attributes.preferredDisplayModeId)
        assertTrue(await(6_000) { player.wrapper!!.isPlaying })
        // Playback counters (the video decoder's, as the player publishes them) and metrics (time to the first frame).
        player.publishPlaybackCounters()
        assertTrue((PlaybackCounters.snapshot()["rendered_frames"] as Int) > 0)
        assertEquals("video/avc 640x360", PlaybackCounters.snapshot()["video_format"])
        assertTrue((player.wrapper as PathPlayerEngine).metrics.timeToFirstFrameMs >= 0)
        // While it plays, the progress is saved every ~15 s (before any exit).
        assertTrue(await(10_000) { component.watchProgressRepository.get().getProgress("replay", "1093") > 0L })
    }
}
