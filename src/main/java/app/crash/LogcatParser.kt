package app.crash

import com.drareza.data.model.LogcatEntry
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Pure parser for a single `logcat -v threadtime` line:
 *
 * ```
 * 06-23 14:02:11.532 13447 13447 E MediaCodec: message text
 * ```
 *
 * No I/O and no Android dependency.
 */
class LogcatParser {

    /**
     * SimpleDateFormat is not thread-safe, so each parser keeps its own; dates are read in the
     * default time zone.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US)

    /** Parses one line of `threadtime` output, or null if the line does not match. */
    fun parse(line: String): LogcatEntry? {
        val match = LogcatReader.LINE_PATTERN.matchEntire(line) ?: return null
        val (dateTime, pid, tid, level, tag, message) = match.destructured

        val now = System.currentTimeMillis()
        val year = Calendar.getInstance().get(Calendar.YEAR)
        // The year is prefixed to logcat's MM-DD, so "06-23 14:02:11.532" is parsed under the
        // current year.
        var timestamp = dateFormat.parse("$year-$dateTime")?.time ?: now
        // logcat omits the year; a line more than a day in the future must be last year's.
        if (timestamp - now > 86_400_000L) {
            timestamp = dateFormat.parse("${year - 1}-$dateTime")?.time ?: now
        }
        return LogcatEntry(
            level = level,
            tag = tag,
            message = message,
            timestamp = timestamp / 1000.0,
            pid = pid.toIntOrNull(),
            tid = tid.toIntOrNull(),
        )
    }
}
