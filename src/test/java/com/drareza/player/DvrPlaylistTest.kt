package com.drareza.player

import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.MimeTypes
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import com.drareza.player.dvr.HlsSegment
import com.drareza.player.dvr.LocalPlaylistGenerator
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The DVR's local timeshift playlist: ingested segments become a file:// HLS playlist the player plays. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class DvrPlaylistTest {
    private val app get() = RuntimeEnvironment.getApplication()

    private fun segment(dir: File, seq: Long, seconds: Double): HlsSegment {
        val file = File(dir, "seg$seq.ts")
        file.writeBytes(TsTestStream.build(seconds, startPtsMs = (seq * seconds * 1000).toLong()))
        return HlsSegment("https://s.example/10/seg$seq.ts", seconds, seq, file.absolutePath)
    }

    @Test
    fun ingestedSegmentsPlayAsALocalPlaylistAndTheWindowRolls() {
        val dir = File(app.cacheDir, "dvr/ch1")
        val gen = LocalPlaylistGenerator(dir)
        val segs = (100L until 104L).map { segment(dir, it, 2.0) }
        gen.addSegment(segs[0]); gen.addSegment(segs[1])
        assertFalse("needs three segments", gen.isReady())
        gen.addSegment(segs[2]); gen.addSegment(segs[3])
        gen.addSegment(HlsSegment("https://s.example/10/x.ts", 2.0, 104, null))   // not downloaded: refused
        assertTrue(gen.isReady())
        assertEquals(4, gen.getSegmentCount())
        val text = File(gen.getPlaylistPath()).readText()
        assertTrue(text.contains("#EXT-X-MEDIA-SEQUENCE:100"))
        assertFalse("cleanup drops segments: no EVENT type", text.contains("#EXT-X-PLAYLIST-TYPE:EVENT"))
        assertTrue(text.contains("#EXTINF:2.000,\nfile://${segs[0].localPath}"))

        // Rolling window: keep 5 s of 8 s -> the two oldest segments (4 s) go, files included.
        gen.cleanup(5)
        assertEquals(2, gen.getSegmentCount())
        assertFalse(File(segs[0].localPath!!).exists())
        assertTrue(File(gen.getPlaylistPath()).readText().contains("#EXT-X-MEDIA-SEQUENCE:102"))

        gen.finalize()
        assertTrue(File(gen.getPlaylistPath()).readText().trimEnd().endsWith("#EXT-X-ENDLIST"))

        // The local playlist plays from disk.
        val player = ExoPlayer.Builder(app).build()
        try {
            player.trackSelectionParameters = player.trackSelectionParameters.buildUpon()
                .setTrackTypeDisabled(C.TRACK_TYPE_AUDIO, true).build()
            player.setMediaItem(MediaItem.Builder().setUri(gen.getPlaylistUri()).setMimeType(MimeTypes.APPLICATION_M3U8).build())
            player.prepare()
            player.play()
            assertTrue(PlayerTestSupport.idleUntil { player.playbackState == Player.STATE_READY || player.playerError != null })
            assertNull(player.playerError)
            assertEquals(4_000L, player.duration)
            val start = player.currentPosition
            assertTrue(PlayerTestSupport.idleUntil { player.currentPosition >= start + 300 })
        } finally {
            player.release()
        }

        gen.clear()
        assertEquals(0, gen.getSegmentCount())
        assertFalse(File(gen.getPlaylistPath()).exists())
    }
}
