/*
 * Collects per-session playback telemetry in a process-wide singleton. It keeps counters for cache
 * hits, misses, rebuffers, evictions, cache bytes read and ignored-cache events, plus bounded
 * windows of recent segment-download and manifest-refresh timings. startSession resets all
 * counters and windows, marks the session running and posts a runnable on the main looper that
 * reschedules itself every LOG_INTERVAL_MS until endSession clears the flag and removes pending
 * posts. Between those calls, hook methods increment the atomic counters, and logStreamInit copies
 * the first non-null init response of the session into the shared sessionMetrics map, which
 * getSessionSummary merges with four counters for readers.
 */
package com.drareza.player

import android.os.Handler
import android.os.Looper
import android.util.Log
import com.drareza.data.model.StreamInitAudio
import com.drareza.data.model.StreamInitResponse
import com.drareza.data.model.StreamInitVideo
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong

/**
 * CacheTelemetry
 *
 * Tracks session-level cache metrics.
 */
object CacheTelemetry {
    
    private const val TAG = "CacheTelemetry"
    /**
     * Delay between runs of logRunnable: 10000 ms, so ten seconds between stats passes.
     */
    private const val LOG_INTERVAL_MS = 10000L
    
    // Cache statistics
    private val cacheHits = AtomicLong(0)
    private val cacheMisses = AtomicLong(0)
    private val rebufferCount = AtomicLong(0)
    private val evictionCount = AtomicLong(0)
    private val cacheBytesRead = AtomicLong(0)
    private val cacheIgnoredCount = AtomicLong(0)
    
    // Backend-provided stream init, logged once per session
    private var lastStreamInit: StreamInitResponse? = null
    /**
     * Guard that makes logStreamInit act once per session; startSession sets it back to false
     * along with lastStreamInit.
     */
    private var streamInitLogged = false
    
    // Whether the periodic stats runnable is active
    private var isRunning = false
    
    // Session metrics
    private val sessionMetrics = ConcurrentHashMap<String, Any>()
    
    // Event log for structured tracking
    private val eventLog = mutableListOf<TelemetryEvent>()
    /**
     * Handler bound to the main looper, so logRunnable runs on the main thread whichever thread
     * calls startSession.
     */
    private val handler = Handler(Looper.getMainLooper())
    
    // ─── Performance Metrics ───
    private val segmentDownloadMetrics = mutableListOf<SegmentDownloadMetric>()
    private val manifestRefreshMetrics = mutableListOf<ManifestRefreshMetric>()
    /**
     * Running sums over the entries currently in segmentDownloadMetrics: logSegmentDownload adds
     * each new sample and subtracts each evicted one, so they describe at most the 50 newest
     * successful downloads, not the whole session.
     */
    private var totalSegmentBytes = AtomicLong(0)
    private var totalSegmentDownloadTime = AtomicLong(0)  // milliseconds
    private var manifestRefreshCount = AtomicLong(0)
    private var manifestRefreshFailures = AtomicLong(0)
    private var segmentDownloadFailures = AtomicLong(0)
    
    /**
     * A single telemetry event
     */
    data class TelemetryEvent(
        val timestamp: Long,
        val name: String,
        val params: Map<String, String>
    )
    
    /**
     * Segment download performance metric
     */
    data class SegmentDownloadMetric(
        val timestamp: Long,
        val durationMs: Long,
        val bytes: Long,
        val bitrateKbps: Float
    )
    
    /**
     * Manifest refresh performance metric
     */
    data class ManifestRefreshMetric(
        val timestamp: Long,
        val durationMs: Long,
        val segmentCount: Int?
    )
    
    /**
     * Start a new cache session
     */
    fun startSession(streamType: String) {
        // Session entries are overwritten but not cleared here, so keys from an earlier session's
        // logStreamInit stay in the map unless endSession ran in between.
        sessionMetrics["stream_type"] = streamType
        sessionMetrics["start_time"] = System.currentTimeMillis()
        sessionMetrics["device_model"] = android.os.Build.MODEL
        sessionMetrics["device_manufacturer"] = android.os.Build.MANUFACTURER
        
        // Reset counters for new session
        cacheHits.set(0)
        cacheMisses.set(0)
        rebufferCount.set(0)
        evictionCount.set(0)
        cacheBytesRead.set(0)
        cacheIgnoredCount.set(0)
        streamInitLogged = false
        lastStreamInit = null
        
        // Reset performance metrics
        segmentDownloadMetrics.clear()
        manifestRefreshMetrics.clear()
        totalSegmentBytes.set(0)
        totalSegmentDownloadTime.set(0)
        manifestRefreshCount.set(0)
        manifestRefreshFailures.set(0)
        segmentDownloadFailures.set(0)
        
        // The flag must be set before posting, since logRunnable returns without rescheduling when
        // it is false.
        isRunning = true
        handler.post(logRunnable)
    }
    
    /**
     * End the current cache session
     */
    fun endSession() {
        // Clearing the flag first stops a run that is already executing from posting itself again;
        // removeCallbacks then drops the delayed post still queued.
        isRunning = false
        handler.removeCallbacks(logRunnable)
        // Clearing here also drops the init_ entries, so getSessionSummary after endSession
        // returns only the counters, which keep their values until the next startSession.
        sessionMetrics.clear()
    }
    
    /**
     * Log an event with optional parameters (currently a no-op)
     */
    fun logEvent(name: String, vararg params: Pair<String, Any?>) {
    }
    
    /**
     * Record a cache hit
     */
    fun recordCacheHit() {
        cacheHits.incrementAndGet()
    }
    
    /**
     * Record a cache miss
     */
    fun recordCacheMiss() {
        cacheMisses.incrementAndGet()
    }
    
    /**
     * Record a rebuffer event, logged at WARN level
     */
    fun recordRebuffer() {
        // incrementAndGet returns the new total, so the first rebuffer of a session logs as #1.
        val count = rebufferCount.incrementAndGet()
        android.util.Log.w(TAG, "Rebuffer event #$count")
    }
    
    /**
     * Record an eviction event
     */
    fun recordEviction() {
        evictionCount.incrementAndGet()
    }

    /**
     * Called when the player DataSource opens a DataSpec (currently a no-op)
     */
    fun onPlayerDataSpecOpen(cacheKeyOrUrl: String, positionBytes: Long, lengthBytes: Long) {
    }

    /**
     * Called when the backend returns stream init. Logged and recorded only once per session.
     */
    fun logStreamInit(streamInit: StreamInitResponse?) {
        // A null argument does not set the flag, so a later non-null response in the same session
        // is still recorded.
        if (streamInitLogged || streamInit == null) return
        streamInitLogged = true
        lastStreamInit = streamInit

        // Integer division truncates: 5,500,000 bytes / 1,048,576 gives 5 MB, and a missing value
        // logs as 0 MB.
        val prefetchMb = (streamInit.recommendedMinPrefetchBytes ?: 0L) / (1024L * 1024L)
        val fileSizeMb = (streamInit.fileSizeBytes ?: 0L) / (1024L * 1024L)
        // For example 125,500 ms becomes 125 s; the value is only appended when durationMs is
        // present.
        val durationSec = (streamInit.durationMs ?: 0L) / 1000L
        val video: StreamInitVideo? = streamInit.video
        val audio: StreamInitAudio? = streamInit.audio

        val sb = StringBuilder("=== STREAM INIT ===  ")
        sb.append("status=${streamInit.status}  |  ")
        sb.append("container=${streamInit.container ?: "?"}  |  ")
        sb.append("faststart=${streamInit.faststart ?: "?"}  |  ")
        sb.append("moov=${streamInit.moovPosition ?: "?"}  |  ")
        sb.append("range=${streamInit.rangeSupported ?: "?"}  |  ")
        sb.append("jugOnly=${streamInit.jugOnlyPossible ?: "?"}  |  ")
        sb.append("prefetch=${prefetchMb}MB  |  ")
        sb.append("fileSize=${fileSizeMb}MB")
        if (streamInit.durationMs != null) {
            sb.append("  |  dur=${durationSec}s")
        }
        if (video != null) {
            sb.append("  |  v=${video.codec ?: "?"} ${video.width ?: "?"}x${video.height ?: "?"}")
            if (video.frameRate != null) {
                sb.append(" ${video.frameRate}")
            }
        }
        if (audio != null) {
            sb.append("  |  a=${audio.codec ?: "?"} ${audio.channels ?: "?"}ch ${audio.sampleRate ?: "?"}Hz")
        }
        if (streamInit.reason != null) {
            sb.append("  |  reason=${streamInit.reason}")
        }
        Log.i(TAG, sb.toString())

        // Missing booleans are stored as false and missing strings as "unknown", so these six keys
        // are always present after a recorded init, while video and audio keys appear only for
        // non-null fields.
        sessionMetrics["init_container"] = streamInit.container ?: "unknown"
        sessionMetrics["init_faststart"] = streamInit.faststart ?: false
        sessionMetrics["init_moov_position"] = streamInit.moovPosition ?: "unknown"
        sessionMetrics["init_range_supported"] = streamInit.rangeSupported ?: false
        sessionMetrics["init_jug_only_possible"] = streamInit.jugOnlyPossible ?: false
        sessionMetrics["init_prefetch_bytes"] = streamInit.recommendedMinPrefetchBytes ?: 0L
        streamInit.durationMs?.let { sessionMetrics["init_duration_ms"] = it.toLong() }
        if (video != null) {
            video.codec?.let { sessionMetrics["init_video_codec"] = it }
            video.width?.let { sessionMetrics["init_video_width"] = it.toInt() }
            video.height?.let { sessionMetrics["init_video_height"] = it.toInt() }
            video.frameRate?.let { sessionMetrics["init_video_frame_rate"] = it }
        }
        if (audio != null) {
            audio.codec?.let { sessionMetrics["init_audio_codec"] = it }
            audio.channels?.let { sessionMetrics["init_audio_channels"] = it.toInt() }
            audio.sampleRate?.let { sessionMetrics["init_audio_sample_rate"] = it.toInt() }
        }
    }
    
    // ─── Data Plane Hooks ───
    
    /**
     * Called when data is read from cache; accumulates non-negative deltas.
     */
    fun onCachedBytesRead(cacheSizeBytes: Long, cachedBytesReadDelta: Long) {
        // Negative deltas count as zero, so the total never decreases; cacheSizeBytes plays no
        // part in the total.
        cacheBytesRead.addAndGet(cachedBytesReadDelta.coerceAtLeast(0L))
    }
    
    /**
     * Track cache ignore events
     */
    fun onCacheIgnored(reason: Int) {
        // The reason is not stored; every call adds one whatever its value.
        cacheIgnoredCount.incrementAndGet()
    }
    
    // ─── Performance Hooks ───
    
    /**
     * Record segment download performance
     */
    fun logSegmentDownload(segmentUrl: String, durationMs: Long, bytes: Long, success: Boolean) {
        // Failures only bump the failure counter and never enter the window or the totals.
        if (!success) {
            segmentDownloadFailures.incrementAndGet()
            android.util.Log.w(TAG, "Segment download failed: $segmentUrl")
            return
        }
        
        // Bits are divided by seconds, then by 1000: 500,000 bytes over 2,000 ms gives 4,000,000 /
        // 2.0 / 1000 = 2000 kbps. A zero or negative duration yields 0 instead of dividing by
        // zero.
        val bitrateKbps = if (durationMs > 0) {
            (8 * bytes) / (durationMs / 1000.0f) / 1000.0f
        } else {
            0f
        }
        
        val metric = SegmentDownloadMetric(
            timestamp = System.currentTimeMillis(),
            durationMs = durationMs,
            bytes = bytes,
            bitrateKbps = bitrateKbps
        )
        
        // Locking on the list keeps the add, the eviction and the running-total updates together
        // as one step relative to other callers.
        synchronized(segmentDownloadMetrics) {
            segmentDownloadMetrics.add(metric)
            // The add comes before this check, so at 51 entries the oldest sample is removed and
            // its bytes and time subtracted before the new sample's values are added, leaving the
            // totals matched to the 50 retained entries.
            if (segmentDownloadMetrics.size > 50) {
                val old = segmentDownloadMetrics.removeAt(0)
                totalSegmentBytes.addAndGet(-old.bytes)
                totalSegmentDownloadTime.addAndGet(-old.durationMs)
            }
            
            totalSegmentBytes.addAndGet(bytes)
            totalSegmentDownloadTime.addAndGet(durationMs)
            if (segmentDownloadMetrics.size > 50) {
                val old = segmentDownloadMetrics.removeAt(0)
                totalSegmentBytes.addAndGet(-old.bytes)
                totalSegmentDownloadTime.addAndGet(-old.durationMs)
            }
        }

    }
    
    /**
     * Record manifest refresh performance
     */
    fun logManifestRefresh(durationMs: Long, success: Boolean, segmentCount: Int? = null) {
        // Failed refreshes count only in manifestRefreshFailures; manifestRefreshCount counts
        // successes alone.
        if (!success) {
            manifestRefreshFailures.incrementAndGet()
            android.util.Log.w(TAG, "Manifest refresh failed: ${durationMs}ms")
            return
        }
        
        manifestRefreshCount.incrementAndGet()
        
        val metric = ManifestRefreshMetric(
            timestamp = System.currentTimeMillis(),
            durationMs = durationMs,
            segmentCount = segmentCount
        )
        
        synchronized(manifestRefreshMetrics) {
            manifestRefreshMetrics.add(metric)
            // Keeps only the 50 newest successful refreshes, dropping the oldest first.
            if (manifestRefreshMetrics.size > 50) {
                manifestRefreshMetrics.removeAt(0)
            }
        }

    }
    
    /**
     * Get current session summary
     */
    fun getSessionSummary(): Map<String, Any> {
        return buildMap {
            // The counters are put after the session entries, so they override any same-named key;
            // the result is a new map that does not follow later changes.
            putAll(sessionMetrics)
            put("cache_hits", cacheHits.get())
            put("cache_misses", cacheMisses.get())
            put("rebuffer_count", rebufferCount.get())
            put("eviction_count", evictionCount.get())
        }
    }
    
    /**
     * Returns the response accepted by logStreamInit in the current session, or null from
     * startSession until one is accepted.
     */
    fun getLastStreamInit(): StreamInitResponse? = lastStreamInit
    
    /**
     * Get recent events
     */
    fun getRecentEvents(count: Int = 20): List<TelemetryEvent> {
        synchronized(eventLog) {
            // takeLast returns up to count of the newest entries in their original order and
            // throws IllegalArgumentException for a negative count.
            return eventLog.takeLast(count)
        }
    }
    
    /**
     * Periodic stats logging
     */
    private val logRunnable = object : Runnable {
        override fun run() {
            // Checked before any work, so a run dequeued after endSession neither logs nor
            // reschedules.
            if (!isRunning) return
            logCurrentStats()
            // Rescheduling after the work keeps roughly LOG_INTERVAL_MS between the end of one run
            // and the start of the next.
            handler.postDelayed(this, LOG_INTERVAL_MS)
        }
    }
    
    /** Currently a no-op */
    private fun logCurrentStats() {
    }
}
