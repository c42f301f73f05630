package com.drareza.ui.screens.player

import com.drareza.player.PlayerType
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** PlayerActivity as the player route opens it: each kind of title resolved, its engine chosen, READY and advancing. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PlayerHarness.TvSurfaceView::class, PlayerHarness.RealTimeAudioTrack::class])
class PlayerPlaybackTest : PlayerHarness() {

    private fun plays(expectedUrl: String, engine: PlayerType, vararg extras: Pair<String, Any>) {
        val activity = open(playerIntent(*extras))
        val (from, to) = awaitPlaying(activity)
        assertEquals(expectedUrl, activity.streamUrl)
        assertEquals(expectedUrl, engine, activity.wrapper!!.getPlayerType())
        assertTrue("$expectedUrl advances $from -> $to", to >= from + 500)
        controller(activity).pause().stop().destroy()
    }

    @Test
    fun movieAndEpisodeResolveThroughTheMintAndPlay() {
        // Movie (the detail screen's Play: streamType vod, the tmdb id).
        plays("https://stream.example/2/movie/101.mp4", PlayerType.MOVIE,
            "streamType" to "vod", "streamId" to "101", "streamName" to "The Copper Road", "tmdbId" to "101", "extension" to "mp4")
        // Episode (series detail: the episode id, series id, season/episode).
        plays("https://stream.example/3/series/501101.mp4", PlayerType.SERIES,
            "streamType" to "episode", "streamId" to "501101", "streamName" to "Harbour Lights - Arrival",
            "seriesId" to "501", "extension" to "mp4", "seasonNumber" to 1, "episodeNumber" to 1, "tmdbId" to "501")
    }

    @Test
    fun liveChannelResolvesThroughThePublishedChannelAndPlays() {
        plays("https://stream.example/livehls/1001/index.m3u8", PlayerType.FAST_247,
            "streamType" to "live", "streamId" to "1001", "streamName" to "Channel One", "isLive" to "true")
    }

    @Test
    fun a247ChannelOpenedFromTheCatalogueResolvesAndPlays() {
        // The 24/7 screen has loaded its catalogue and the channel's rail before the channel is chosen.
        val repo = component.contentRepository()
        runBlocking {
            val category = repo.get247Catalog().getOrThrow().first().categories.first()
            repo.getV2ChannelChunk(category.chunkBaseUrl, category.categoryId, 1).getOrThrow()
        }
        plays("https://stream.example/livehls/2401/index.m3u8", PlayerType.FAST_247,
            "streamType" to "live", "streamId" to "2401", "streamName" to "Sitcom Classics 24/7", "isLive" to "true")
    }

    @Test
    fun adultTitleResolvesThroughThePublishedChannelAndPlays() {
        // The xxx route (playAdultChannel through PlayerLaunchJob): no isLive extra, extension mp4.
        plays("https://stream.example/5/xxx/1901.mp4", PlayerType.XXX,
            "streamType" to "xxx", "streamId" to "1901", "streamName" to "Night Lounge", "extension" to "mp4")
    }

    @Test
    fun replayPlaysItsGivenUrlWithoutResolution() {
        plays("https://stream.example/4/replay/1001.mp4", PlayerType.REPLAY,
            "streamType" to "replay", "streamId" to "1001", "streamName" to "Evening News",
            "streamUrl" to "https://stream.example/4/replay/1001.mp4")
    }
}
