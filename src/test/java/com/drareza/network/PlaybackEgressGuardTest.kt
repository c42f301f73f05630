package com.drareza.network

import com.drareza.ui.screens.player.PlayerHarness
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * CronetApiClient's playback egress guard as the program joins it: while PlayerActivity plays (ActivityTracker marks the playback),
 * a request not on the allow-list gets the synthetic 451 and never reaches the stand-in, the play mint still goes out; after the
 * player is left, the same request goes out again.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PlayerHarness.TvSurfaceView::class, PlayerHarness.RealTimeAudioTrack::class])
class PlaybackEgressGuardTest : PlayerHarness() {
    @Test
    fun whilePlayingOnlyListedRequestsLeaveTheApp() {
        val client = component.cronetApiClient.get()
        val catalog = "https://catalog.example/v10/live_tv/live_tv_regions_and_categories.json"
        val noCache = mapOf("Cache-Control" to "no-cache")
        val activity = open(playerIntent("streamType" to "vod", "streamId" to "101", "streamName" to "The Copper Road", "tmdbId" to "101", "extension" to "mp4"))
        awaitPlaying(activity)
        assertTrue(component.activityTracker().isPlaybackActive())

        val blocked = runBlocking { client.get(catalog, noCache) }
        assertEquals(451, blocked.statusCode)
        assertEquals("", blocked.body)
        val mint = runBlocking { client.get("https://api.backend.example/v11/movie?id=102", noCache + ("Authorization" to "Bearer $ACCESS_TOKEN")) }
        assertEquals(200, mint.statusCode)

        controller(activity).pause().stop().destroy()
        pump(200)
        val after = runBlocking { client.get(catalog, noCache) }
        assertFalse(component.activityTracker().isPlaybackActive())
        assertEquals(200, after.statusCode)
    }
}
