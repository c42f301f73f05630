package app.crash

import com.drareza.data.model.LogcatEntry
import java.io.IOException

/**
 * Reads the most recent logcat output by shelling out to `logcat -d`, which dumps the
 * current buffer and exits. Only the last lines are taken (`-t n`).
 */
object LogcatReader {

    /** Filter specs appended to the command; silences the `FrameEvents` tag. */
    private val bufferFilters = arrayOf("FrameEvents:S")

    /** The same filter specs, for callers that start their own logcat stream. */
    val filterSpecs: Array<String> get() = bufferFilters

    /**
     * Parses up to [count] most-recent lines. Tails the buffer with `-t`, reads it to
     * exhaustion on the calling thread, then waits for the process to exit.
     */
    @Throws(IOException::class, InterruptedException::class)
    fun readTail(count: Int): List<LogcatEntry> {
        // With -d and -t the command dumps at most the last count lines and then exits.
        val command = arrayOf(
            "logcat",
            "-d",
            "-v",
            "threadtime",
            "-t",
            count.toString(),
            *bufferFilters,
        )
        val process = Runtime.getRuntime().exec(command)
        // A new parser per call, so its date format is never shared between threads.
        val parser = LogcatParser()

        // The output is read to the end before waitFor, because a full pipe could block logcat
        // from exiting. Lines that do not match LINE_PATTERN, such as buffer headers, are dropped.
        val entries = process.inputStream.bufferedReader().useLines { lines ->
            lines.mapNotNull(parser::parse).toList()
        }
        // `logcat -d` exits on its own once the buffer is dumped.
        process.waitFor()
        return entries
    }

    // MM-DD HH:MM:SS.mmm pid tid level tag: message
    val LINE_PATTERN = (
        """^(\d\d-\d\d \d\d:\d\d:\d\d\.\d{3})\s+(\d+)\s+(\d+)\s+([VDIWEFS])\s+(.*?)\s*:\s?(.*)$"""
        ).toRegex()
}
