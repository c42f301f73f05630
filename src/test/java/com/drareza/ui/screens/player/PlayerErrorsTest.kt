package com.drareza.ui.screens.player

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import stubs.backend.BackendServer

/** PlayerActivity's error paths as written: playback token missing, a stream that fails. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PlayerHarness.TvSurfaceView::class, PlayerHarness.RealTimeAudioTrack::class])
class PlayerErrorsTest : PlayerHarness() {

    @Test
    fun aMintOverTheAccountsScreenLimitEndsPlayWithTooManyScreens() {
        // Test code only: the account allows one screen, and another device of the account is playing.
        val service = BackendServer.shared().service()
        service.setMaxScreens(ACCESS_TOKEN, 1)
        service.markScreenActive(ACCESS_TOKEN, "other-device-key")
        try {
            val before = reports("acs_stream_error").size
            val player = open(playerIntent("streamType" to "vod", "streamId" to "101", "streamName" to "The Copper Road",
                "tmdbId" to "101", "extension" to "mp4", "returnRoute" to "movie_detail/101"))
            assertTrue(await { player.isFinishing })
            assertEquals(
                "Too many screens in use on this account. Stop playing on another device, then try again.",
                ShadowToast.getTextOfLatestToast(),
            )
            assertEquals("home", shadowOf(player).resultIntent?.getStringExtra("returnRoute"))
            assertNull(player.wrapper?.takeIf { it.isPlaying })
            // The screen limit is not reported as a content fault.
            pump(500)
            assertTrue(reports("acs_stream_error").drop(before).none { it.toString().contains("too_many_screens") })
        } finally {
            service.setMaxScreens(ACCESS_TOKEN, 0)
        }
    }

    @Test
    fun aTitleThatDoesNotResolveWithoutPlayTokensEndsWithPlaybackTokenMissing() {
        credentials.saveOsp1Token(null)
        credentials.saveOsp2Token(null)
        val before = reports("acs_stream_error").size
        val player = open(playerIntent("streamType" to "vod", "streamId" to "999", "streamName" to "Gone Title", "tmdbId" to "999",
            "returnRoute" to "movie_detail/999"))
        assertTrue(await { player.isFinishing })
        // The silent end of play goes home, and the fault is reported with the user's message.
        assertEquals("home", shadowOf(player).resultIntent?.getStringExtra("returnRoute"))
        assertTrue(await(5_000) {
            reports("acs_stream_error").drop(before).any { it.toString().contains("Playback token missing") }
        })
    }

    @Test
    fun aStreamThatFailsRetriesInItsOpenGraceThenShowsTheBrokenNoticeAndLeaves() {
        val before = reports("vod_broken").size
        val player = open(playerIntent("streamType" to "replay", "streamId" to "1001", "streamName" to "Evening News",
            "streamUrl" to "https://stream.example/x/gone.bin"))
        assertTrue(await { player.wrapper?.playbackError != null })
        assertTrue(!player.isFinishing)
        // After the open grace (60 s) the failure is final: the broken-stream notice shows, the title is reported
        // broken and the player leaves.
        assertTrue(await(90_000, step = 1_000) { shown("Unavailable to play") && shown("Evening News") })
        // The notice holds (10 s) until the player leaves.
        pump(3_000)
        assertTrue(shown("Unavailable to play"))
        assertTrue(await(40_000, step = 1_000) { player.isFinishing })
        assertTrue(reports("vod_broken").size > before)
    }
}
