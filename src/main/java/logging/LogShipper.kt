package logging

import android.util.Log
import app.crash.LogcatParser
import com.drareza.data.api.AcsApiService
import com.drareza.data.model.AcsLogsRequest
import com.drareza.data.model.LogcatEntry
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay

/**
 * The live logcat stream of AcsCommandHandler.handleUploadLogs: [readStream] parses the lines of
 * the running `logcat` process into a buffer, [flushLoop] uploads the buffer to ACS in batches
 * until [streamUntilMs] has passed, then ends the process. [lock] guards [logcatProcess].
 */
class LogShipper(private val acsApiService: AcsApiService) {
    companion object {
        private const val TAG = "LogShipper"
        private const val FLUSH_INTERVAL_MS = 5_000L
        private const val MAX_BATCH = 500
    }

    val lock = Any()
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    @Volatile
    var streamUntilMs: Long = 0L

    @Volatile
    var logcatProcess: Process? = null

    private val buffer = ArrayList<LogcatEntry>()

    /** Blocks on the process output until it ends; lines that do not parse are dropped. */
    fun readStream(process: Process) {
        val parser = LogcatParser()
        try {
            process.inputStream.bufferedReader().useLines { lines ->
                for (line in lines) {
                    val entry = parser.parse(line) ?: continue
                    synchronized(buffer) { buffer.add(entry) }
                }
            }
        } catch (e: Exception) {
            Log.w(TAG, "logcat stream read ended: ${e.message}")
        }
    }

    /** Uploads the buffer every few seconds until the window closes, then stops the stream. */
    suspend fun flushLoop() {
        try {
            while (System.currentTimeMillis() < streamUntilMs) {
                delay(FLUSH_INTERVAL_MS)
                flush()
            }
            flush()
        } finally {
            synchronized(lock) {
                logcatProcess?.destroy()
                logcatProcess = null
            }
        }
    }

    private suspend fun flush() {
        while (true) {
            val batch = synchronized(buffer) {
                val n = minOf(buffer.size, MAX_BATCH)
                val taken = ArrayList(buffer.subList(0, n))
                buffer.subList(0, n).clear()
                taken
            }
            if (batch.isEmpty()) return
            try {
                acsApiService.uploadLogs(
                    AcsLogsRequest(appVersion = "10.0.0280 Teal Drift", appCodeword = "Teal Drift", logcatLogs = batch)
                )
            } catch (e: Exception) {
                Log.w(TAG, "logcat batch upload failed: ${e.message}")
                return
            }
        }
    }
}
