/*
 * Writes startup diagnostics to logcat under one tag. Each line is stamped with milliseconds since
 * startTime and carries heap and system-memory figures. Every start call returns the current
 * elapsedRealtime as a token. The caller passes that token back to the matching end call, which
 * logs the difference as dur_ms. The startTiming and startOperation families differ only in their
 * log label, GAP2_OP or GAP_OP. The other timing and status calls just forward to one of these.
 */
package app.catalog

import android.content.Context
import android.os.Looper
import android.os.SystemClock
import android.util.Log

/**
 * Startup tracer that logs timed operations with thread and memory status.
 */
object StartupTracer {
    private const val TAG = "BP_STARTUP"
    /**
     * Set when the object is first initialised, not at process launch; callers can overwrite it to
     * move the zero point that every line's elapsed time is measured from.
     */
    @Volatile
    var startTime: Long = SystemClock.elapsedRealtime()
    /**
     * While this is null, getMemoryStatus reports system memory as unknown; only the heap figures
     * appear.
     */
    @Volatile
    var appContext: Context? = null
    
    /**
     * The thread is "main" only when called on the main looper's thread; any thread without that
     * looper, including one with no looper, logs as "bg".
     */
    fun mark(deltaMs: Long, what: String, phase: String) {
        val t = SystemClock.elapsedRealtime() - startTime
        val thread = if (Looper.myLooper() == Looper.getMainLooper()) "main" else "bg"
        val memStatus = getMemoryStatus()
        Log.i(TAG, "$TAG | $t | GAP2_OP | $what.$phase | thread=$thread | dur_ms=$deltaMs | $memStatus")
    }

    /**
     * The token is read before the start line is logged, so the logging cost is counted in the
     * later dur_ms.
     */
    @JvmStatic
    fun startTiming(what: String): Long {
        val now = SystemClock.elapsedRealtime()
        mark(0L, what, "start")
        return now
    }

    /**
     * This startTime parameter is the caller's token and shadows the tracer's own base time; a
     * token of 5000 ended at 5120 logs dur_ms=120.
     */
    @JvmStatic
    fun endTiming(startTime: Long, what: String) {
        mark(SystemClock.elapsedRealtime() - startTime, what, "end")
    }

    /** End line of a [startTiming] token (same as [endTiming]). */
    @JvmStatic
    fun logEnd(startTime: Long, what: String) = endTiming(startTime, what)

    /** Start of a timed section (same as [startTiming]); close it with [endSection]. */
    @JvmStatic
    fun beginSection(what: String): Long = startTiming(what)

    /**
     * Same as endTiming.
     */
    @JvmStatic
    fun endSection(startTime: Long, what: String) = endTiming(startTime, what)

    /** Start of a timed operation (same as [startOperation]); close it with [end]. */
    @JvmStatic
    fun begin(operation: String): Long = startOperation(operation)

    /**
     * Same as endOperation.
     */
    @JvmStatic
    fun end(startTime: Long, operation: String) = endOperation(startTime, operation)

    /**
     * Pairs with startOperation; mixing it with a startTiming token still works but logs under
     * GAP_OP.
     */
    @JvmStatic
    fun endOperation(startTime: Long, operation: String) {
        markOp(SystemClock.elapsedRealtime() - startTime, operation, "end")
    }

    @JvmStatic
    fun startOperation(operation: String): Long {
        val now = SystemClock.elapsedRealtime()
        markOp(0L, operation, "start")
        return now
    }
    
    /**
     * Identical to mark except for the GAP_OP label, which keeps the two families distinguishable
     * in the log.
     */
    fun markOp(deltaMs: Long, what: String, phase: String) {
        val t = SystemClock.elapsedRealtime() - startTime
        val thread = if (Looper.myLooper() == Looper.getMainLooper()) "main" else "bg"
        val memStatus = getMemoryStatus()
        Log.i(TAG, "$TAG | $t | GAP_OP | $what.$phase | thread=$thread | dur_ms=$deltaMs | $memStatus")
    }
    
    fun logJson(filename: String, source: String, readMs: Long, parseMs: Long, bytes: Int, blocking: Boolean) {
        val t = SystemClock.elapsedRealtime() - startTime
        val thread = if (Looper.myLooper() == Looper.getMainLooper()) "main" else "bg"
        val memStatus = getMemoryStatus()
        Log.i(
            TAG,
            "$TAG | $t | JSON_LOAD | $filename | source=$source | thread=$thread | read_ms=$readMs" +
                " | parse_ms=$parseMs | bytes=$bytes | blocking=$blocking | $memStatus"
        )
    }
    
    /** JSON load line of remote-config style callers: how it was read (method) and whether a cache answered. */
    fun logJsonLoad(source: String, method: String, readHttpMs: Long, parseMs: Long, bytes: Int, cacheHit: Boolean) {
        val t = SystemClock.elapsedRealtime() - startTime
        val thread = if (Looper.myLooper() == Looper.getMainLooper()) "main" else "bg"
        Log.i(
            TAG,
            "$TAG | $t | JSON_LOAD | $source | method=$method | thread=$thread | read_http_ms=$readHttpMs" +
                " | parse_ms=$parseMs | bytes=$bytes | cache_hit=$cacheHit | ${getMemoryStatus()}"
        )
    }

    /** Status line of an operation (same form as [logOnce]). */
    @JvmStatic
    fun logStatus(operation: String, status: String) = logOnce(operation, status)

    /** Status line of an operation (same form as [logOnce]). */
    @JvmStatic
    fun log(operation: String, status: String) = logOnce(operation, status)

    /**
     * Unlike the timing lines, this one has no thread field.
     */
    fun logOnce(operation: String, status: String) {
        val t = SystemClock.elapsedRealtime() - startTime
        val memStatus = getMemoryStatus()
        Log.i(TAG, "$TAG | $t | $operation | $status | $memStatus")
    }
    
    /**
     * Reports used heap as total minus free, against the runtime's maximum heap, both in MB.
     */
    fun getMemoryStatus(): String {
        val runtime = Runtime.getRuntime()
        // Integer division truncates, so 10,485,759 bytes shows as 9 MB.
        val usedMB = (runtime.totalMemory() - runtime.freeMemory()) / (1024 * 1024)
        val maxMB = runtime.maxMemory() / (1024 * 1024)
        val context = appContext
        val sysMem = if (context != null) {
            // Any failure while querying ActivityManager falls back to the unknown text instead of
            // throwing.
            runCatching {
                val am = context.getSystemService(Context.ACTIVITY_SERVICE)
                    as android.app.ActivityManager
                val mi = android.app.ActivityManager.MemoryInfo()
                am.getMemoryInfo(mi)
                "sys_avail=${mi.availMem / (1024 * 1024)}MB | low_mem=${mi.lowMemory}"
            }.getOrElse { "sys_avail=unknown | low_mem=unknown" }
        } else {
            "sys_avail=unknown | low_mem=unknown"
        }
        return "heap=$usedMB/${maxMB}MB | $sysMem"
    }
}
