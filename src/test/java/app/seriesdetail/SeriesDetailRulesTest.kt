package app.seriesdetail

import com.drareza.data.api.SeriesEpisodeProgressItem
import com.drareza.data.model.Episode
import com.drareza.data.model.SeriesInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The rules the episode rail rests on: watched share, duration text, the player route of an episode. */
class SeriesDetailRulesTest {
    private fun progress(pos: Long, dur: Long) = SeriesEpisodeProgressItem("e", positionMs = pos, durationMs = dur)

    @Test
    fun watchedShareDecidesResumeOffer() {
        assertEquals(0f, progressFraction(null))
        assertEquals(0.5f, progressFraction(progress(600_000, 1_200_000)))
        // Past the end is clamped; an unknown duration with a position still counts as started.
        assertEquals(1f, progressFraction(progress(1_300_000, 1_200_000)))
        assertEquals(0.01f, progressFraction(progress(5_000, 0)))
        assertEquals(0f, progressFraction(progress(0, 0)))
        // 95 % watched is past the 0.93 resume cut-off: such an episode starts over without asking.
        assertTrue(progressFraction(progress(1_140_000, 1_200_000)) >= 0.93f)
    }

    @Test
    fun durationTextHoursMinutesSeconds() {
        assertEquals(3_723_000L, parseDurationMs("1:02:03"))
        assertEquals(2_730_000L, parseDurationMs("45:30"))
        assertNull(parseDurationMs("90"))
        assertNull(parseDurationMs("x:10"))
        assertNull(parseDurationMs(" "))
    }

    @Test
    fun episodeRouteCarriesSeriesSeasonEpisodeAndOnlyAGivenPosition() {
        val info = SeriesInfo(name = "Harbour Lights", tmdbId = "501", cover = "c.png")
        val untitled = Episode(id = "501-1-3", episodeNum = 3)
        val fromStart = buildEpisodeItem(info, "501", untitled, 1)
        assertTrue(fromStart, fromStart.startsWith("player/episode/501-1-3?streamName=Harbour+Lights+-+Episode+3"))
        assertTrue(fromStart, fromStart.contains("&seriesId=501") && fromStart.contains("&seasonNumber=1") && fromStart.contains("&episodeNumber=3"))
        assertFalse(fromStart, fromStart.contains("startPosition"))
        val resumed = buildEpisodeItem(info, "501", untitled.copy(title = "The Inquest"), 1, 90_000L)
        assertTrue(resumed, resumed.contains("streamName=Harbour+Lights+-+The+Inquest") && resumed.contains("&startPosition=90000"))
    }
}
