/*
 * Tears down live playback. It force-closes every tracked upstream source, then stops the player
 * and clears its items. With the infinite-body option and a Cronet manager, it also asks Cronet to
 * leave and hang up the progressive TS stream and flushes its engine. Failures in the close and
 * stop steps are logged and do not block the later steps. Repeat leaves for the same URL within 1
 * s are skipped using state guarded by leaveLock, and each call ends with one summary log line.
 */
package com.drareza.player.liveness

import android.os.Looper
import android.os.SystemClock
import android.util.Log
import androidx.media3.exoplayer.ExoPlayer
import com.drareza.network.CronetManager

/**
 * Abort live: tutup upstream aktif, hentikan ExoPlayer.
 * [infiniteBodyKill]: leave/hangup progressive TS lalu flush engine Cronet.
 */
object LiveHttpAbort {

    private const val TAG = "LiveHttpAbort"

    private var lastLeaveKey: String? = null
    private var lastLeaveAtMs: Long = 0L
    private val leaveLock = Any()

    private const val LEAVE_DEBOUNCE_MS = 1_000L

    fun abort(
        exoPlayer: ExoPlayer,
        reason: String,
        logTag: String,
        tracker: TrackingDataSourceFactory? = null,
        cronet: CronetManager? = null,
        hangupPlayUrl: String? = null,
        infiniteBodyKill: Boolean = false,
    ) {
        // Falls back to 0 when there is no tracker or its close throws.
        val closed = try {
            tracker?.forceCloseActive(reason) ?: 0
        } catch (e: Exception) {
            Log.w(TAG, "$logTag tracker close failed reason=$reason: ${e.message}")
            0
        }
        try {
            exoPlayer.playWhenReady = false
            exoPlayer.stop()
            exoPlayer.clearMediaItems()
        } catch (e: Exception) {
            Log.w(TAG, "$logTag stop/clear failed reason=$reason: ${e.message}")
        }
        var leaveOk = false
        var leaveSkipped = false
        var hangupRoot: String? = null
        var flushDeferred = false
        var flushOk = false
        // The Cronet steps run only when something was actually closed or a play URL was given;
        // for example, closed=0 with a blank URL skips them entirely.
        val infiniteGuard = infiniteBodyKill && cronet != null &&
            (closed > 0 || !hangupPlayUrl.isNullOrBlank())
        if (infiniteGuard) {
            // This decides the flag passed to the leave and hangup calls, and whether the flush is
            // scheduled or run inline.
            val onMainThread = Looper.getMainLooper().thread === Thread.currentThread()
            val leaveKey = hangupPlayUrl?.trim().orEmpty()
            val nowMs = SystemClock.elapsedRealtime()
            // Debounce leave berulang untuk URL yang sama.
            synchronized(leaveLock) {
                // A null or blank URL is never debounced. For the same URL, calls at 0 ms and 700
                // ms skip the second leave, while a call at 1,200 ms runs it again.
                leaveSkipped = leaveKey.isNotEmpty() &&
                    leaveKey == lastLeaveKey &&
                    nowMs - lastLeaveAtMs < LEAVE_DEBOUNCE_MS
                if (!leaveSkipped) {
                    lastLeaveKey = leaveKey
                    lastLeaveAtMs = nowMs
                }
            }
            if (!leaveSkipped) {
                leaveOk = cronet!!.leaveProgressiveTs(hangupPlayUrl, !onMainThread)
                hangupRoot = cronet.originRootForHangup(hangupPlayUrl)
                if (!hangupRoot.isNullOrBlank()) {
                    cronet.hangupProgressiveTs(hangupRoot, !onMainThread)
                }
            }
            // On the main thread the flush is always scheduled 400 ms later, even after a skipped
            // leave; off it, the flush runs inline only if the leave was not skipped.
            if (onMainThread) {
                flushDeferred = true
                cronet!!.scheduleFlushProgressiveTsEngine(400L)
            } else {
                val doFlush = !leaveSkipped
                flushOk = if (doFlush) cronet!!.flushProgressiveTsEngine() else false
                flushDeferred = false
            }
        }
        Log.i(
            TAG,
            "$logTag abort reason=$reason closed=$closed infiniteBodyKill=$infiniteBodyKill " +
                "leave=$leaveOk leaveSkipped=$leaveSkipped hangup=$hangupRoot flushed=$flushOk flushDeferred=$flushDeferred",
        )
    }
}
