/*
 * Tracks the desired live channel, a generation counter and a failure count, and posts delayed
 * restarts to the main handler. A caller arms a channel, calls beginGeneration for each prepare
 * attempt and keeps the returned number. Later outcomes are reported through notePlaying,
 * noteBufferingOrConnecting or scheduleRestart with that number. Reports from an older generation,
 * or arriving after leave, are dropped. When the posted restart runs, it hands the current
 * generation and the reason to onRestartGeneration.
 */
package com.drareza.player

import android.os.Handler
import android.os.SystemClock
import android.util.Log
import kotlin.random.Random

/**
 * Live channel lifecycle with same-channel auto-restart (generation-guarded).
 */
class LiveChannelSession(
    private val mainHandler: Handler,
    private val onRestartGeneration: (generation: Long, reason: String) -> Unit,
) {
    /**
     * STOPPED before arm and after leave; RECOVERING is chosen instead of CONNECTING whenever
     * failureCount is above zero.
     */
    enum class State {
        CONNECTING,
        PLAYING,
        RECOVERING,
        STOPPED,
    }

    @Volatile
    var state: State = State.STOPPED
        private set
    @Volatile
    var channelKey: String? = null
        private set
    @Volatile
    var generation: Long = 0L
        private set
    /**
     * True from arm until leave; while it is false, the note methods and scheduleRestart return
     * early and isCurrent rejects every generation.
     */
    @Volatile
    var desired: Boolean = false
        private set
    /**
     * Publicly writable; set by beginGeneration and cleared by notePlaying,
     * noteBufferingOrConnecting and leave.
     */
    @Volatile
    var prepareInFlight: Boolean = false
    /**
     * Raised once per accepted scheduleRestart and reset by arm, leave and notePlaying; selects
     * the backoff tier.
     */
    @Volatile
    var failureCount: Int = 0
        private set
    @Volatile
    var attempt: Int = 0
        private set
    /**
     * Zero means no attempt has started, which lastAttemptAgoMs reports as -1.
     */
    private var lastAttemptElapsedMs: Long = 0L
    /**
     * Keeps at most one restartRunnable posted at a time.
     */
    private var restartPosted: Boolean = false
    private var pendingReason: String = ""

    private val restartRunnable = Runnable {
        // Cleared first so that a scheduleRestart made from inside onRestartGeneration is not
        // blocked.
        restartPosted = false
        if (!desired) return@Runnable
        val g = generation
        val reason = pendingReason
        state = State.RECOVERING
        logi(
            buildString {
                append("LIVE_RECOVERY reason=")
                append(reason)
                append(" oldGeneration=")
                append(g)
                append(" attempt=")
                append(attempt)
                append(" failureCount=")
                append(failureCount)
                append(" channel=")
                append(getChannelLabel())
            },
        )
        onRestartGeneration(g, reason)
    }

    /**
     * Does not change generation or cancel a posted restart; clearing failureCount makes the next
     * beginGeneration report CONNECTING.
     */
    fun arm(channelKey: String) {
        this.channelKey = channelKey
        desired = true
        failureCount = 0
        state = State.CONNECTING
        logi("LIVE_SESSION arm channel=$channelKey desired=true")
    }

    fun leave(reason: String) {
        val wasDesired = desired
        desired = false
        channelKey = null
        // Bumping generation makes every number handed out before this call fail isCurrent and
        // scheduleRestart.
        generation++
        prepareInFlight = false
        cancelRestart()
        state = State.STOPPED
        failureCount = 0
        if (wasDesired || reason.equals("release")) {
            logi("LIVE_SESSION leave reason=$reason generation=$generation")
        }
    }

    fun beginGeneration(reason: String): Long {
        // Cancelling first means a restart queued for the previous attempt cannot fire after the
        // new one starts.
        cancelRestart()
        // Pre-increment returns the new value, for example generation 4 becomes and returns 5.
        val g = ++generation
        attempt++
        lastAttemptElapsedMs = SystemClock.elapsedRealtime()
        prepareInFlight = true
        state = if (failureCount > 0) State.RECOVERING else State.CONNECTING
        logi(
            buildString {
                append("LIVE_GENERATION_START generation=")
                append(g)
                append(" attempt=")
                append(attempt)
                append(" reason=")
                append(reason)
                append(" channel=")
                append(getChannelLabel())
                append(" failureCount=")
                append(failureCount)
            },
        )
        return g
    }

    fun isCurrent(g: Long): Boolean = desired && g == generation

    fun notePlaying() {
        if (!desired) return
        prepareInFlight = false
        failureCount = 0
        state = State.PLAYING
    }

    fun noteBufferingOrConnecting() {
        if (!desired) return
        prepareInFlight = false
        if (state == State.STOPPED) return
        // A session already PLAYING stays PLAYING through later buffering reports.
        if (state != State.PLAYING) {
            state = if (failureCount > 0) State.RECOVERING else State.CONNECTING
        }
    }

    fun scheduleRestart(
        failedGeneration: Long,
        reason: String,
        immediate: Boolean,
    ) {
        if (!desired) return
        if (failedGeneration != generation) return
        // Further failures reported while a restart is queued are not counted again.
        if (restartPosted) return
        failureCount++
        state = State.RECOVERING
        pendingReason = reason
        val baseDelay =
            if (immediate) {
                0L
            } else {
                // Failures 1–2 wait 250 ms, 3–5 wait 500 ms, 6 and up wait 1000 ms.
                when {
                    failureCount <= 2 -> 250L
                    failureCount <= 5 -> 500L
                    else -> 1000L
                }
            }
        // Adds 0 to 250 ms inclusive, so a third failure waits 500 to 750 ms; immediate restarts
        // get no jitter but still run on a later handler turn.
        val jitter = if (baseDelay > 0L) Random.nextLong(0L, 251L) else 0L
        val delayMs = baseDelay + jitter
        logw(
            buildString {
                append("LIVE_RECOVERY scheduled generation=")
                append(failedGeneration)
                append(" reason=")
                append(reason)
                append(" delayMs=")
                append(delayMs)
                append(" failureCount=")
                append(failureCount)
                append(" channel=")
                append(getChannelLabel())
            },
        )
        restartPosted = true
        mainHandler.postDelayed(restartRunnable, delayMs)
    }

    private fun cancelRestart() {
        if (restartPosted) {
            mainHandler.removeCallbacks(restartRunnable)
            restartPosted = false
        }
    }

    fun hasPendingRestart(): Boolean = restartPosted

    fun lastAttemptAgoMs(nowElapsed: Long = SystemClock.elapsedRealtime()): Long {
        // A nowElapsed earlier than the stored time is clamped to 0 rather than going negative.
        if (lastAttemptElapsedMs <= 0L) return -1L
        return (nowElapsed - lastAttemptElapsedMs).coerceAtLeast(0L)
    }

    fun telemetrySnapshot(
        media3State: Int,
        posMs: Long,
        playWhenReady: Boolean,
    ): String =
        buildString {
            append("LIVE_SESSION channel=")
            append(getChannelLabel())
            append(" desired=")
            append(desired)
            append(" generation=")
            append(generation)
            append(" attempt=")
            append(attempt)
            append(" state=")
            append(state)
            append(" failureCount=")
            append(failureCount)
            append(" lastAttemptAgoMs=")
            append(lastAttemptAgoMs())
            append(" media3State=")
            append(media3State)
            append(" posMs=")
            append(posMs)
            append(" playWhenReady=")
            append(playWhenReady)
            append(" prepareInFlight=")
            append(prepareInFlight)
            append(" pendingRestart=")
            append(restartPosted)
        }

    /**
     * Removes only the queued restart; desired, generation and failureCount are untouched.
     */
    fun clearHandlerCallbacks() {
        cancelRestart()
    }

    private fun getChannelLabel(): String = channelKey ?: "?"

    private fun logi(msg: String) = Log.i(TAG, msg)

    private fun logw(msg: String) = Log.w(TAG, msg)

    companion object {
        private const val TAG = "LiveChannelSession"
    }
}
