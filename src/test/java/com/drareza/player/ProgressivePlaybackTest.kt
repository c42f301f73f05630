package com.drareza.player

import android.net.Uri
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.MimeTypes
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.TransferListener
import androidx.media3.datasource.cronet.CronetDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.exoplayer.source.ProgressiveMediaSource
import com.drareza.player.ts.AccessUnitTsExtractorsFactory
import com.drareza.player.liveness.TrackingDataSourceFactory
import java.util.concurrent.Executors
import org.chromium.net.CronetEngine
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * Progressive VOD over the Cronet path the engines use (CronetDataSource on a Cronet engine,
 * tracked by [TrackingDataSourceFactory], metered by [VodTransferMeter]) from a loopback server;
 * failures classified by [VodPlaybackFailureDiagnostics].
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ProgressivePlaybackTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var server: PlayerTestSupport.Server
    private lateinit var engine: CronetEngine
    private val executor = Executors.newFixedThreadPool(2)
    private var player: ExoPlayer? = null

    @Before
    fun setUp() {
        server = PlayerTestSupport.Server(
            files = mapOf("/movie/2/tone.wav" to PlayerTestSupport.wav(3.0), "/live/10/ch.ts" to TsTestStream.build(10.0)),
            statuses = mapOf("/movie/2/tail.mkv" to 416, "/movie/2/gone.wav" to 404),
        )
        engine = CronetEngine.Builder(app).build()
    }

    @After
    fun tearDown() {
        player?.release()
        server.close()
        executor.shutdownNow()
    }

    private fun buildPlayer(tracking: TrackingDataSourceFactory): ExoPlayer =
        ExoPlayer.Builder(app)
            .setMediaSourceFactory(DefaultMediaSourceFactory(tracking))
            .build()
            .also { player = it }

    private fun upstream() =
        CronetDataSource.Factory(engine, executor)
            .setConnectionTimeoutMs(5_000)
            .setReadTimeoutMs(5_000)
            .setTransferListener(VodTransferMeter)

    @Test
    fun vodReachesReadyAdvancesPausesSeeksAndStops() {
        val tracking = TrackingDataSourceFactory(upstream(), "test")
        val bytesBefore = VodTransferMeter.totalBytes()
        val p = buildPlayer(tracking)
        // No audio output under Robolectric: with the audio track disabled the player runs on its
        // standalone clock, which the looper idling moves.
        p.trackSelectionParameters = p.trackSelectionParameters.buildUpon()
            .setTrackTypeDisabled(C.TRACK_TYPE_AUDIO, true).build()
        p.setMediaItem(MediaItem.fromUri(Uri.parse(server.url("/movie/2/tone.wav"))))
        p.prepare()
        p.play()
        assertTrue(PlayerTestSupport.idleUntil { p.playbackState == Player.STATE_READY || p.playerError != null })
        assertNull(p.playerError)
        assertEquals(3_000L, p.duration)
        assertTrue(VodTransferMeter.totalBytes() > bytesBefore)

        val start = p.currentPosition
        assertTrue("position advances", PlayerTestSupport.idleUntil { p.currentPosition >= start + 300 })

        p.pause()
        PlayerTestSupport.idleUntil(500) { !p.isPlaying }
        assertFalse(p.isPlaying)
        PlayerTestSupport.idleUntil(200) { false }
        val paused = p.currentPosition
        PlayerTestSupport.idleUntil(300) { false }
        assertEquals(paused, p.currentPosition)

        p.seekTo(2_000)
        assertTrue(PlayerTestSupport.idleUntil { p.playbackState == Player.STATE_READY && p.currentPosition >= 2_000 })
        assertNull(p.playerError)

        p.stop()
        assertEquals(Player.STATE_IDLE, p.playbackState)
        // Nothing stays open once the player has stopped.
        assertEquals(0, tracking.forceCloseActive("after_stop"))
    }

    @Test
    fun liveTsPlaysThroughTheAccessUnitTsExtractors() {
        val tracking = TrackingDataSourceFactory(upstream(), "ProgressiveTsPlayer")
        val p = ExoPlayer.Builder(app)
            .setMediaSourceFactory(ProgressiveMediaSource.Factory(tracking, AccessUnitTsExtractorsFactory(8)))
            .build().also { player = it }
        p.trackSelectionParameters = p.trackSelectionParameters.buildUpon()
            .setTrackTypeDisabled(C.TRACK_TYPE_AUDIO, true).build()
        p.setMediaItem(MediaItem.fromUri(server.url("/live/10/ch.ts")))
        p.prepare()
        p.play()
        assertTrue(PlayerTestSupport.idleUntil { p.playbackState == Player.STATE_READY || p.playerError != null })
        assertNull(p.playerError)
        assertEquals(MimeTypes.AUDIO_MPEG_L2, p.currentTracks.groups.single().getTrackFormat(0).sampleMimeType)
        val start = p.currentPosition
        assertTrue(PlayerTestSupport.idleUntil { p.currentPosition >= start + 300 })
        p.stop()
    }

    @Test
    fun mkvRangeFallbackSourceEndsItsTransferOnceWhenReadToTheEndAndClosed() {
        val source = MkvHttpRangeFallbackDataSource.factory(upstream()).createDataSource()
        var ends = 0
        source.addTransferListener(object : TransferListener {
            override fun onTransferInitializing(source: DataSource, dataSpec: DataSpec, isNetwork: Boolean) {}
            override fun onTransferStart(source: DataSource, dataSpec: DataSpec, isNetwork: Boolean) {}
            override fun onBytesTransferred(source: DataSource, dataSpec: DataSpec, isNetwork: Boolean, bytes: Int) {}
            override fun onTransferEnd(source: DataSource, dataSpec: DataSpec, isNetwork: Boolean) { ends++ }
        })
        source.open(DataSpec(Uri.parse(server.url("/movie/2/tone.wav"))))
        val buffer = ByteArray(16 * 1024)
        while (source.read(buffer, 0, buffer.size) != C.RESULT_END_OF_INPUT) Unit
        source.close()
        assertEquals(1, ends)
    }

    @Test
    fun httpErrorsReachThePlayerAndAreClassified() {
        val p = buildPlayer(TrackingDataSourceFactory(upstream(), "test"))

        p.setMediaItem(MediaItem.fromUri(server.url("/movie/2/gone.wav")))
        p.prepare()
        assertTrue(PlayerTestSupport.idleUntil { p.playerError != null })
        val notFound = VodPlaybackFailureDiagnostics.analyze(
            app, p.playerError!!, server.url("/movie/2/gone.wav"), 0L, retried = false, reachedReady = false,
            audioTracks = emptyList(),
        )
        assertEquals(PlaybackException.ERROR_CODE_IO_BAD_HTTP_STATUS, notFound.exoCode)
        assertEquals(VodPlaybackFailureDiagnostics.Reason.VOD_HTTP, notFound.reason)
        assertTrue(notFound.beforeDecode)
        // No FFmpeg native library here: the diagnostics say so.
        assertFalse(notFound.ffmpegAvailable)

        p.setMediaItem(MediaItem.fromUri(server.url("/movie/2/tail.mkv")))
        p.prepare()
        assertTrue(PlayerTestSupport.idleUntil { p.playerError != null })
        val range = VodPlaybackFailureDiagnostics.analyze(
            app, p.playerError!!, server.url("/movie/2/tail.mkv?token=x"), 0L, retried = true, reachedReady = false,
            audioTracks = emptyList(),
        )
        assertEquals(VodPlaybackFailureDiagnostics.Reason.VOD_MKV_HTTP_RANGE, range.reason)
        assertNotNull(VodPlaybackFailureDiagnostics.formatForAcs(range))
    }
}
