package com.drareza.ui.screens.player

import android.os.Looper
import android.os.SystemClock
import androidx.media3.common.C
import androidx.media3.common.Player
import com.drareza.player.OffAirSlateDetector
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog

/**
 * Off-air slate detection as PlayerActivity runs it: the detector is armed for live playback whose stream has no
 * audio track (syncOffAirDetectionGate), and samples the player's SurfaceView 8 s later; a stream with audio is
 * remembered as seen with audio and leaves the detector off. (Robolectric has no video decoder that draws on the
 * surface, so the picture sampled here is the empty surface: it is no slate, and nothing is reported.)
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PlayerHarness.TvSurfaceView::class, PlayerHarness.RealTimeAudioTrack::class])
class PlayerOffAirTest : PlayerHarness() {
    private val PlayerActivity.slateDetector: OffAirSlateDetector?
        get() = PlayerActivity::class.java.getDeclaredField("offAirSlateDetector").apply { isAccessible = true }.get(this)
            as OffAirSlateDetector?

    /** The live route with the channel's play URL (streamType live, isLive true). */
    private fun openLive(id: String, url: String): PlayerActivity {
        val player = open(playerIntent("streamType" to "live", "streamId" to id, "streamName" to "Channel $id",
            "isLive" to "true", "streamUrl" to url))
        awaitPlaying(player)
        // The tracks are known (PlayerActivity's onTracksChanged has run the gate again).
        val exo = player.wrapper!!.getUnderlyingPlayer() as Player
        assertTrue(await(5_000) { !exo.currentTracks.isEmpty })
        pump(200)
        return player
    }

    /** The main looper in step with real time (the live stream loads in real time). */
    private fun pace(millis: Long) {
        val end = SystemClock.uptimeMillis() + millis
        while (SystemClock.uptimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            compose.mainClock.advanceTimeBy(50)
            Thread.sleep(40)
        }
    }

    /** The slate reports the stand-in received for channel [id] (ACS stream errors of crash type provider_off_air_slate). */
    private fun slateReports(id: String) = reports("acs_stream_error").map { it["body"] as Map<*, *> }
        .filter { it["crash_type"] == "provider_off_air_slate" && it["stream_id"] == id }

    private fun slateLog() = ShadowLog.getLogsForTag("OFF_AIR_SLATE_DETECT").map { it.msg }

    @Test
    fun aLiveStreamWithNoAudioTrackArmsTheSlateDetectorWhichSamplesTheSurface() {
        val silentUrl = "https://stream.example/livehls/1001/video_only.m3u8"
        val silent = openLive("1001", silentUrl)
        val exo = silent.wrapper!!.getUnderlyingPlayer() as Player
        assertTrue(exo.currentTracks.containsType(C.TRACK_TYPE_VIDEO))
        assertTrue(silent.wrapper!!.audioTracks.isEmpty())
        assertTrue("armed for the silent live stream", silent.slateDetector?.isRunning == true)
        assertEquals(null, silent.offAirAudioSeenStore.expiries[silentUrl])
        // 8 s after it was armed the detector samples the activity's SurfaceView: no slate, no report.
        pace(9_000)
        assertTrue(slateLog().toString(), slateLog().any { it.startsWith("sample streamId=1001 attempt=1 matched=false") })
        assertTrue(slateReports("1001").isEmpty())
        controller(silent).pause().stop().destroy()
        assertFalse("leaving the player stops it", silent.slateDetector?.isRunning == true)
    }

    @Test
    fun aLiveStreamWithAudioIsRememberedAsSeenWithAudioAndLeavesTheDetectorOff() {
        val audioUrl = "https://stream.example/livehls/1002/index.m3u8"
        val withAudio = openLive("1002", audioUrl)
        assertTrue(withAudio.wrapper!!.audioTracks.isNotEmpty())
        assertTrue(withAudio.offAirAudioSeenStore.expiries[audioUrl]!! > System.currentTimeMillis())
        assertFalse("not armed with audio", withAudio.slateDetector?.isRunning == true)
        assertTrue(slateLog().any { it.startsWith("url_seen_suppress") && it.endsWith("streamId=1002") })
    }
}
