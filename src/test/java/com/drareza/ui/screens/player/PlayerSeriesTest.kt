package com.drareza.ui.screens.player

import android.view.KeyEvent
import app.watched.MediaType
import com.drareza.data.profile.UserProfile
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** A series in PlayerActivity: the natural end loads the season, shows Up next and plays the next episode; the episode rail. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PlayerHarness.TvSurfaceView::class, PlayerHarness.RealTimeAudioTrack::class])
class PlayerSeriesTest : PlayerHarness() {

    private fun PlayerActivity.press(code: Int) {
        dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, code))
        dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, code))
        pump(100)
    }

    @Test
    fun theNaturalEndPlaysTheNextEpisodeAndTheRailListsTheSeason() {
        component.profileManager().switchProfile(UserProfile(PROFILE, "Main", isDefault = true))
        // Series detail's episode item: the episode id, the series id and tmdb id, season/episode, start 0.
        val player = open(playerIntent(
            "streamType" to "episode", "streamId" to "501101", "streamName" to "Harbour Lights - Arrival", "seriesId" to "501",
            "extension" to "mp4", "startPosition" to 0L, "seasonNumber" to 1, "episodeNumber" to 1, "tmdbId" to "501",
        ))
        awaitPlaying(player)
        val firstUrl = player.streamUrl

        // Episode 1 (5 s) ends: the season is loaded and the Up next page names episode 2, then plays it.
        assertTrue(await { shown("Up next") && shown("Low Tide") })
        assertTrue(await { player.episodeNumber == 2 && player.wrapper?.isReady == true })
        assertNotEquals(firstUrl, player.streamUrl)
        assertEquals(1, player.seasonNumber)
        assertTrue(await(5_000) { component.watchedManager.get().isWatched("501101", MediaType.EPISODE) })

        // DOWN shows the controls, DOWN again opens the episode rail with the season's episodes.
        player.press(KeyEvent.KEYCODE_DPAD_DOWN)
        player.press(KeyEvent.KEYCODE_DPAD_DOWN)
        assertTrue(player._showEpisodeRail.value)
        assertTrue(await(3_000) { shown("Arrival") && shown("Low Tide") })
        // UP closes it.
        player.press(KeyEvent.KEYCODE_DPAD_UP)
        assertTrue(!player._showEpisodeRail.value)

        // Switching episode: the rail opens on the current card; RIGHT then OK plays episode 3.
        assertTrue(await(3_000) { player._showEpisodeRail.value || run { player.press(KeyEvent.KEYCODE_DPAD_DOWN); false } })
        pump(300)
        player.press(KeyEvent.KEYCODE_DPAD_RIGHT)
        player.press(KeyEvent.KEYCODE_DPAD_CENTER)
        assertTrue(await { player.episodeNumber == 3 && player.wrapper?.isReady == true })
        assertEquals("Harbour Lights - The Inquest", player.streamName)

        // The last of season 1 ends: Up next is season 2's first episode, and OK plays it now (not after the 4 s count).
        assertTrue(await { shown("Up next") && shown("Winter Nets") })
        player.press(KeyEvent.KEYCODE_DPAD_CENTER)
        assertTrue(await(1_500) { player.seasonNumber == 2 && player.episodeNumber == 1 })
    }
}
