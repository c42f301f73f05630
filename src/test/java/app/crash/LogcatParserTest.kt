package app.crash

import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** Crash reports carry the logcat tail; LogcatParser turns each `threadtime` line into an entry. */
class LogcatParserTest {
    private val parser = LogcatParser()

    @Test
    fun parsesThreadtimeLine() {
        val entry = parser.parse("06-23 14:02:11.532 13447 13450 E MediaCodec: codec error -38")!!

        assertEquals("E", entry.level)
        assertEquals("MediaCodec", entry.tag)
        assertEquals("codec error -38", entry.message)
        assertEquals(13447, entry.pid)
        assertEquals(13450, entry.tid)
        val cal = Calendar.getInstance().apply { timeInMillis = (entry.timestamp * 1000).toLong() }
        assertEquals(Calendar.JUNE, cal.get(Calendar.MONTH))
        assertEquals(23, cal.get(Calendar.DAY_OF_MONTH))
        assertEquals(532, cal.get(Calendar.MILLISECOND))
    }

    @Test
    fun lineMoreThanADayAheadIsLastYears() {
        val tomorrowPlus = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, 2) }
        val line = String.format(
            "%02d-%02d 10:00:00.000 1 1 I Tag: m",
            tomorrowPlus.get(Calendar.MONTH) + 1, tomorrowPlus.get(Calendar.DAY_OF_MONTH),
        )

        val entry = parser.parse(line)!!

        val cal = Calendar.getInstance().apply { timeInMillis = (entry.timestamp * 1000).toLong() }
        val thisYear = Calendar.getInstance().get(Calendar.YEAR)
        // Read under this year the date lies ahead, so it belongs to last year (on Dec 30/31 it wraps to January,
        // which lies behind: this year).
        val expected = if (tomorrowPlus.get(Calendar.YEAR) == thisYear) thisYear - 1 else thisYear
        assertEquals(expected, cal.get(Calendar.YEAR))
    }

    @Test
    fun bufferHeaderIsNotAnEntry() {
        assertNull(parser.parse("--------- beginning of main"))
    }
}
