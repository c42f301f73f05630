package com.drareza.player

import android.os.Looper
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.common.SimpleBasePlayer
import androidx.media3.datasource.ByteArrayDataSource
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.HttpDataSource
import androidx.media3.exoplayer.source.LoadEventInfo
import androidx.media3.exoplayer.source.MediaLoadData
import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy
import com.drareza.player.liveness.LiveLoadPolicies
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture
import java.io.IOException
import java.lang.reflect.Proxy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The rules the live jobs rest on: path codes, live-edge cap, remint ladder, retry policies, UF1 swap markers, handoff. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class LiveRulesTest {

    @Test
    fun pathCodeFromUrlPicksTheEngine() {
        // Live codes (/1/, /6/) are played as progressive TS like /10/.
        assertEquals(MintPathCode.MPV_TS, MintPathCode.fromUrl("https://s.example/live/10/abc.ts"))
        assertEquals(MintPathCode.MPV_TS, MintPathCode.fromUrl("https://s.example/1/abc"))
        assertEquals(MintPathCode.MPV_TS, MintPathCode.fromUrl("https://s.example/6/abc"))
        assertEquals(MintPathCode.MOVIE, MintPathCode.fromUrl("https://s.example/2/m.mkv"))
        assertEquals(MintPathCode.SERIES, MintPathCode.fromUrl("https://s.example/3/e.mp4"))
        assertEquals(MintPathCode.REPLAY, MintPathCode.fromUrl("https://s.example/4/r.ts"))
        assertEquals(MintPathCode.XXX, MintPathCode.fromUrl("https://s.example/5/x.mp4"))
        // Playlists are the 24/7 HLS engine whatever digit they carry.
        assertEquals(MintPathCode.FAST_247, MintPathCode.fromUrl("https://s.example/2/ch.m3u8?t=1"))
        assertEquals(MintPathCode.FAST_247, MintPathCode.fromUrl("https://s.example/livehls/ch"))
        // Unknown digits and codes in the query do not count; the stream type decides, then MOVIE.
        assertNull(MintPathCode.fromUrl("https://s.example/7/a?x=/2/"))
        assertEquals(MintPathCode.REPLAY, MintPathCode.resolve("https://s.example/7/a", "replay"))
        assertEquals(MintPathCode.MOVIE, MintPathCode.resolve("https://s.example/a", null))
        assertEquals(PlayerType.MEDIA3_TS, MintPathCode.resolve("https://s.example/6/a").playerType)
    }

    /** A live (or VOD) item of [durationMs] that records where it is asked to seek. */
    private class FakeItemPlayer(live: Boolean, durationMs: Long, items: Int = 1) : SimpleBasePlayer(Looper.getMainLooper()) {
        val seeks = mutableListOf<Long>()
        private var position = 0L
        private val playlist = List(items) { i ->
            MediaItemData.Builder("item$i")
                .setDurationUs(durationMs * 1000)
                .setIsSeekable(true)
                .apply { if (live && i == 0) setLiveConfiguration(MediaItem.LiveConfiguration.UNSET) }
                .build()
        }

        override fun getState(): State = State.Builder()
            .setAvailableCommands(Player.Commands.Builder().addAllCommands().build())
            .setPlaylist(playlist)
            .setPlaybackState(Player.STATE_READY)
            .setSeekForwardIncrementMs(30_000)
            .setContentPositionMs(position)
            .build()

        override fun handleSeek(mediaItemIndex: Int, positionMs: Long, seekCommand: Int): ListenableFuture<*> {
            seeks += positionMs
            position = positionMs
            return Futures.immediateVoidFuture()
        }
    }

    @Test
    fun liveSeeksAreCappedBehindTheLiveEdge() {
        val live = FakeItemPlayer(live = true, durationMs = 600_000)
        val capped = LiveEdgeCappedPlayer(live)
        capped.seekTo(590_000)          // past duration - holdback: capped at 555 s
        capped.seekTo(0, 100_000)       // inside the window: unchanged
        capped.seekForward()            // 100 s + 30 s
        capped.seekTo(580_000)
        capped.seekForward()            // from the cap, +30 s is capped again
        assertEquals(listOf(555_000L, 100_000L, 130_000L, 555_000L, 555_000L), live.seeks)

        val shortLive = FakeItemPlayer(live = true, durationMs = 30_000)
        LiveEdgeCappedPlayer(shortLive).seekTo(20_000)  // shorter than the holdback: to 0
        assertEquals(listOf(0L), shortLive.seeks)

        val vod = FakeItemPlayer(live = false, durationMs = 600_000)
        LiveEdgeCappedPlayer(vod).seekTo(599_000)       // VOD: passes through
        assertEquals(listOf(599_000L), vod.seeks)
        assertNull(unwrapExoPlayer(capped))  // wraps no ExoPlayer
    }

    @Test
    fun seekIntoAVodItemAfterAShortLiveItemIsNotCapped() {
        val two = FakeItemPlayer(live = true, durationMs = 30_000, items = 2)
        LiveEdgeCappedPlayer(two).seekTo(1, 20_000)
        assertEquals(listOf(20_000L), two.seeks)
    }

    @Test
    fun hardRemintLadderBacksOffThenStops() {
        val waits = generateSequence(0) { it + 1 }.map { LiveHardRemintPolicy.nextBackoffOrNull(it) }
            .takeWhile { it != null }.toList()
        assertEquals(listOf(5_000L, 15_000L, 30_000L, 30_000L, 30_000L), waits)
        assertNull(LiveHardRemintPolicy.nextBackoffOrNull(LiveHardRemintPolicy.MAX_ATTEMPTS))
        assertEquals(5_000L, LiveHardRemintPolicy.backoffBeforeAttemptMs(-3))
    }

    private fun loadError(e: IOException, count: Int) = LoadErrorHandlingPolicy.LoadErrorInfo(
        LoadEventInfo(0, DataSpec.Builder().setUri("http://127.0.0.1/p.m3u8").build(), 0),
        MediaLoadData(C.DATA_TYPE_MANIFEST), e, count,
    )

    private fun httpError(code: Int) = HttpDataSource.InvalidResponseCodeException(
        code, null, null, emptyMap(), DataSpec.Builder().setUri("http://127.0.0.1/p.m3u8").build(), ByteArray(0),
    )

    @Test
    fun coldPlaylistRetriesEverySecondWhileLiveTsNeverRetriesSilently() {
        val cold = LiveLoadPolicies.HLS_COLD_PLAYLIST
        assertEquals(20, cold.getMinimumLoadableRetryCount(C.DATA_TYPE_MANIFEST))
        assertEquals(1_000L, cold.getRetryDelayMsFor(loadError(httpError(404), 1)))
        assertEquals(1_000L, cold.getRetryDelayMsFor(loadError(httpError(503), 20)))
        // Past the 20th error, or for other errors, media3's default backoff applies.
        assertEquals(5_000L, cold.getRetryDelayMsFor(loadError(httpError(404), 21)))
        assertEquals(0L, cold.getRetryDelayMsFor(loadError(httpError(403), 1)))

        val none = LiveLoadPolicies.NO_SILENT_RETRY
        assertEquals(0, none.getMinimumLoadableRetryCount(C.DATA_TYPE_MEDIA))
        assertEquals(C.TIME_UNSET, none.getRetryDelayMsFor(loadError(IOException("reset"), 1)))
    }

    /** One 188-byte TS packet on PID 8190 carrying a UF1 marker (reason, epoch) at its payload start. */
    private fun uf1Packet(reason: Int, epoch: Long): ByteArray {
        val p = ByteArray(188) { 0xFF.toByte() }
        p[0] = 0x47; p[1] = 0x1F; p[2] = 0xFE.toByte(); p[3] = 0x10
        byteArrayOf(0x55, 0x46, 0x31, 0x00).copyInto(p, 4)
        p[8] = reason.toByte()
        for (i in 0 until 4) p[9 + i] = (epoch ushr (24 - 8 * i)).toByte()
        return p
    }

    private fun otherPacket() = ByteArray(188).also { it[0] = 0x47; it[1] = 0x01; it[2] = 0x00; it[3] = 0x10 }

    @Test
    fun uf1SwapMarkerIsReportedOncePerEpochBurstAcrossSplitReads() {
        val stream = listOf(
            otherPacket(), uf1Packet(1, 5), uf1Packet(1, 6), uf1Packet(1, 5), uf1Packet(1, 5),
            uf1Packet(1, 5), otherPacket(), uf1Packet(9, 7), uf1Packet(9, 7),
            uf1Packet(2, 4_000_000_000L), uf1Packet(2, 4_000_000_000L),
        ).reduce { a, b -> a + b }
        val seen = mutableListOf<Uf1Wire.Marker>()
        val source = Uf1TsSwapScanDataSource.factory({ ByteArrayDataSource(stream) }) { seen += it }
            .createDataSource()
        source.open(DataSpec.Builder().setUri("http://127.0.0.1/10/ch.ts").build())
        val buf = ByteArray(100)    // reads smaller than a packet: packets are split across reads
        while (source.read(buf, 0, buf.size) != C.RESULT_END_OF_INPUT) Unit
        source.close()
        // Epoch 5 needs two markers in a row; the repeat is ignored; reason 9 is not a UF1 reason.
        assertEquals(listOf(Uf1Wire.Marker(1, 5), Uf1Wire.Marker(2, 4_000_000_000L)), seen)
    }

    /** An IPlayer that only records the calls made on it. */
    private fun recordingPlayer(calls: MutableList<String>): IPlayer =
        Proxy.newProxyInstance(IPlayer::class.java.classLoader, arrayOf(IPlayer::class.java)) { _, m, _ ->
            calls += m.name
            when (m.returnType) { java.lang.Boolean.TYPE -> false; else -> null }
        } as IPlayer

    @Test
    fun handoffHoldsOnePreparedPlayerAndReleasesTheOneItReplaces() {
        val first = mutableListOf<String>()
        val second = mutableListOf<String>()
        val p1 = recordingPlayer(first)
        val p2 = recordingPlayer(second)
        LivePlayHandoff.offer("ch1", "https://s.example/10/{osp1_token}/ch1", true, "live=1", p1)
        LivePlayHandoff.offer("ch2", null, true, "live=1", p2)
        assertEquals(listOf("setVideoSurface", "stopImmediately", "release"), first)
        assertNull(LivePlayHandoff.takeIfMatches("ch1"))
        assertSame(p2, LivePlayHandoff.takeIfMatches("ch2")?.player)
        assertNull(LivePlayHandoff.takeIfMatches("ch2"))
        LivePlayHandoff.clear()
        assertEquals(emptyList<String>(), second)   // taken: the caller owns it now
    }
}
