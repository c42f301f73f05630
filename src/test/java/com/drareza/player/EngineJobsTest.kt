package com.drareza.player

import androidx.media3.common.C
import com.drareza.network.CronetManager
import com.drareza.player.engines.Fast247Player
import com.drareza.player.engines.MoviePlayer
import com.drareza.player.engines.ProgressiveTsPlayer
import com.drareza.player.engines.ReplayPlayer
import com.drareza.player.engines.SeriesPlayer
import com.drareza.player.engines.XxxPlayer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.chromium.net.CronetException
import org.chromium.net.UrlRequest
import org.chromium.net.UrlResponseInfo
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** Engine choice and the live engines as the program picks and drives them: UnifiedPlayerPool -> Media3PlayerFactory -> engine, over Cronet. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class EngineJobsTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var server: PlayerTestSupport.Server
    private val players = mutableListOf<IPlayer>()

    @Before
    fun setUp() {
        val segments = (0 until 5).associate { "/livehls/seg$it.ts" to TsTestStream.build(2.0, startPtsMs = it * 2_000L) }
        val playlist = buildString {
            append("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:2\n#EXT-X-MEDIA-SEQUENCE:0\n")
            for (i in 0 until 5) append("#EXTINF:2.0,\nseg$i.ts\n")
        }.toByteArray()
        server = PlayerTestSupport.Server(
            files = mapOf("/live/10/ch.ts" to TsTestStream.build(20.0), "/livehls/ch.m3u8" to playlist) + segments,
        )
        CronetManager.getInstance().initialize(app)
        UnifiedPlayerPool.initialize(app)
        UnifiedPlayerPool.setCronetManager(CronetManager.getInstance())
    }

    @After
    fun tearDown() {
        players.forEach { UnifiedPlayerPool.releasePlayer(it) }
        server.close()
    }

    private fun acquire(url: String) = UnifiedPlayerPool.acquirePlayer(url).also { players += it }

    @Test
    fun engineIsChosenByTheStreamUrl() {
        val expected = mapOf(
            "https://s.example/10/ch.ts" to ProgressiveTsPlayer::class.java,
            "https://s.example/1/ch" to ProgressiveTsPlayer::class.java,
            "https://s.example/6/ch" to ProgressiveTsPlayer::class.java,
            "https://s.example/247/ch.m3u8" to Fast247Player::class.java,
            "https://s.example/livehls/ch" to Fast247Player::class.java,
            "https://s.example/2/m.mkv" to MoviePlayer::class.java,
            "https://s.example/3/e.mp4" to SeriesPlayer::class.java,
            "https://s.example/4/r.ts" to ReplayPlayer::class.java,
            "https://s.example/5/x.mp4" to XxxPlayer::class.java,
        )
        for ((url, engine) in expected) assertEquals(url, engine, acquire(url).javaClass)
    }

    private fun playsAndAdvances(url: String) {
        val p = acquire(url)
        unwrapExoPlayer(p.getUnderlyingPlayer())!!.let {
            it.trackSelectionParameters = it.trackSelectionParameters.buildUpon()
                .setTrackTypeDisabled(C.TRACK_TYPE_AUDIO, true).build()
        }
        p.prepare(url, playWhenReady = true)
        assertTrue("$url ready", PlayerTestSupport.idleUntil { p.isReady || p.playbackError != null })
        assertNull(p.playbackError)
        val start = p.currentPosition
        assertTrue("$url advances", PlayerTestSupport.idleUntil { p.currentPosition >= start + 300 })
        p.stop()
    }

    @Test
    fun progressiveTsLiveEngineStreamsFromTheServer() = playsAndAdvances(server.url("/live/10/ch.ts"))

    @Test
    fun liveHlsEngineStreamsFromTheServer() = playsAndAdvances(server.url("/livehls/ch.m3u8"))

    /** Live watchdog on the same mint (PlayerActivity.onLiveWatchdogNeedsRemint on /10/): the pool's player opens the stream again and plays. */
    @Test
    fun liveResumeWatchdogReconnectsTheSameStream() {
        val url = server.url("/live/10/ch.ts")
        val p = acquire(url)
        p.prepare(url, playWhenReady = true)
        assertTrue(PlayerTestSupport.idleUntil { p.isReady || p.playbackError != null })
        assertNull(p.playbackError)
        val opened = server.requests["/live/10/ch.ts"] ?: 0
        // Without the watchdog the engine keeps its one open request.
        PlayerTestSupport.idleUntil(1_500) { false }
        assertEquals(opened, server.requests["/live/10/ch.ts"] ?: 0)
        UnifiedPlayerPool.scheduleLiveResumeWatchdog(url, attempt = 1)
        assertTrue("stream opened again", PlayerTestSupport.idleUntil { (server.requests["/live/10/ch.ts"] ?: 0) > opened })
        assertTrue("ready again", PlayerTestSupport.idleUntil { p.isReady || p.playbackError != null })
        assertNull(p.playbackError)
        val start = p.currentPosition
        assertTrue("advances", PlayerTestSupport.idleUntil { p.currentPosition >= start + 300 })
    }

    /** Releasing the progressive-TS engine leaves its Cronet engine (LiveHttpAbort -> CronetManager.leave/hangup): it is shut down and replaced. */
    @Test
    fun releaseLeavesTheProgressiveTsCronetEngine() {
        val url = server.url("/live/10/ch.ts")
        val p = acquire(url)
        p.prepare(url, playWhenReady = true)
        assertTrue(PlayerTestSupport.idleUntil { p.isReady || p.playbackError != null })
        val cronet = CronetManager.getInstance()
        val engine = cronet.getProgressiveTsEngineForUrl(url)
        UnifiedPlayerPool.releasePlayer(p)
        players.remove(p)
        val ignore = object : UrlRequest.Callback() {
            override fun onRedirectReceived(r: UrlRequest, i: UrlResponseInfo, n: String) = r.cancel()
            override fun onResponseStarted(r: UrlRequest, i: UrlResponseInfo) = r.cancel()
            override fun onReadCompleted(r: UrlRequest, i: UrlResponseInfo, b: java.nio.ByteBuffer) = r.cancel()
            override fun onSucceeded(r: UrlRequest, i: UrlResponseInfo) {}
            override fun onFailed(r: UrlRequest, i: UrlResponseInfo?, e: CronetException) {}
        }
        // The left engine takes no new request once it is shut down (the leave runs on CronetManager's scheduler).
        assertTrue("engine shut down", PlayerTestSupport.idleUntil {
            runCatching { engine.newUrlRequestBuilder(url, ignore, cronet.executor).build().start() }.isFailure
        })
        assertNotSame(engine, cronet.getProgressiveTsEngineForUrl(url))
    }
}
