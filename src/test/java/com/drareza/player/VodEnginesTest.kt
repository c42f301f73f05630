package com.drareza.player

import android.content.Context
import androidx.media3.common.C
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import com.drareza.network.CronetManager
import com.drareza.player.engines.MoviePlayer
import com.drareza.player.engines.ReplayPlayer
import com.drareza.player.engines.SeriesPlayer
import com.drareza.player.engines.XxxPlayer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * The VOD engines (/2/ movie, /3/ series, /4/ replay, /5/ xxx) on the program's CronetManager: each prepares its
 * stream from a loopback server through CronetDataSource, reaches READY and plays, pauses, seeks, stops and
 * releases as IPlayer declares; errors reach IPlayerListener.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class VodEnginesTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var server: PlayerTestSupport.Server
    private val players = mutableListOf<IPlayer>()

    @Before
    fun setUp() {
        val wav = PlayerTestSupport.wav(3.0)
        server = PlayerTestSupport.Server(
            files = mapOf("/vod/2/m.wav" to wav, "/vod/3/e.wav" to wav, "/vod/4/r.wav" to wav, "/vod/5/x.wav" to wav),
        )
        CronetManager.getInstance().initialize(app)
    }

    @After
    fun tearDown() {
        players.forEach { it.release() }
        server.close()
    }

    /** The engine as the factory's VOD branch builds it (renderers, track selector, ExoPlayer), audio off. */
    private fun engine(make: (Context, ExoPlayer, DefaultTrackSelector, CronetManager) -> IPlayer): IPlayer {
        val selector = DefaultTrackSelector(app)
        val exo = ExoPlayer.Builder(app)
            .setRenderersFactory(FfmpegAudioRenderersFactory(app))
            .setTrackSelector(selector)
            .build()
        // No audio output under Robolectric: with audio off the standalone clock moves the position.
        exo.trackSelectionParameters = exo.trackSelectionParameters.buildUpon()
            .setTrackTypeDisabled(C.TRACK_TYPE_AUDIO, true).build()
        return make(app, exo, selector, CronetManager.getInstance()).also { players += it }
    }

    @Test
    fun eachVodEnginePlaysPausesSeeksAndStops() {
        val engines = mapOf<String, (Context, ExoPlayer, DefaultTrackSelector, CronetManager) -> IPlayer>(
            "/vod/2/m.wav" to { c, e, s, n -> MoviePlayer(c, e, s, n, null) },
            "/vod/3/e.wav" to { c, e, s, n -> SeriesPlayer(c, e, s, n, null) },
            "/vod/4/r.wav" to { c, e, s, n -> ReplayPlayer(c, e, s, n, null) },
            "/vod/5/x.wav" to { c, e, s, n -> XxxPlayer(c, e, s, n, null) },
        )
        for ((path, make) in engines) {
            val p = engine(make)
            assertEquals(MintPathCode.resolve(path).playerType, p.getPlayerType())
            p.prepare(server.url(path), playWhenReady = true)
            assertTrue("$path ready", PlayerTestSupport.idleUntil { p.isReady || p.playbackError != null })
            assertNull("$path", p.playbackError)
            assertTrue("$path timeToReady", (p as PathPlayerEngine).metrics.timeToReadyMs >= 0)
            val start = p.currentPosition
            assertTrue("$path advances", PlayerTestSupport.idleUntil { p.currentPosition >= start + 300 })
            p.pause()
            assertTrue("$path pause", PlayerTestSupport.idleUntil(1_000) { !p.isPlaying })
            p.seekTo(2_000)
            assertTrue("$path seek", PlayerTestSupport.idleUntil { p.isReady && p.currentPosition >= 2_000 })
            p.stop()
            PlayerTestSupport.idleUntil(500) { !p.isReady }
            assertFalse("$path stop", p.isReady)
        }
    }

    @Test
    fun playbackErrorsReachTheListener() {
        val p = engine { c, e, s, n -> MoviePlayer(c, e, s, n, null) }
        val errors = mutableListOf<Exception>()
        p.addListener(object : IPlayerListener {
            override fun onPlaybackStateChanged(state: Int) {}
            override fun onPlayerError(error: Exception) { errors += error }
            override fun onIsPlayingChanged(isPlaying: Boolean) {}
            override fun onTracksChanged() {}
            override fun onPositionDiscontinuity() {}
            override fun onReady() {}
        })
        p.prepare(server.url("/vod/2/gone.wav"))
        assertTrue(PlayerTestSupport.idleUntil(15_000) { errors.isNotEmpty() })
        assertTrue(p.playbackError != null)
        // The engine summarises a VOD failure for reporting.
        assertTrue((p as PathPlayerEngine).lastVodFailureSummary.orEmpty().startsWith("vod_http"))
    }
}
