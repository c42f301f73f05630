package app.moviedetail

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** The Length and Released chips of the movie detail: which raw values they show and how. */
class MovieDetailFormatTest {
    @Test
    fun durationChip() {
        assertEquals("1h 45m", formatDuration("01:45:00"))
        assertEquals("2h", formatDuration("02:00:00"))
        assertEquals("50m", formatDuration("00:50:00"))
        assertEquals("95m", formatDuration("95:10"))
        // Seconds alone, or a zero length, give no chip.
        assertNull(formatDuration("00:00:30"))
        assertNull(formatDuration("0:40"))
        assertNull(formatDuration(" "))
        // Other shapes are shown as they come.
        assertEquals("107 min", formatDuration("107 min"))
    }

    @Test
    fun releaseChip() {
        assertEquals("3 February 2021", formatReleaseDate("2021-02-03"))
        // A month outside 1..12 reads as January; a bad day as 1.
        assertEquals("1 January 2021", formatReleaseDate("2021-13-xx"))
        assertEquals("2021", formatReleaseDate("2021"))
        assertNull(formatReleaseDate(null))
    }
}
