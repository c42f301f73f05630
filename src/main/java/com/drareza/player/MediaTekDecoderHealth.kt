/*
 * Persists in private SharedPreferences that a MediaTek decoder hung during the current boot, so
 * the record survives process death. markHung stamps the estimated boot time with a reason,
 * hungThisBoot returns that reason only while the stamp still matches the current boot and clears
 * stale entries, and markRecovered erases the record. isHangError separately classifies playback
 * errors as decoder timeouts by scanning their cause chain.
 */
package com.drareza.player

import android.content.Context
import android.content.SharedPreferences
import android.media.MediaCodec
import android.os.SystemClock
import android.util.Log
import androidx.media3.exoplayer.ExoTimeoutException
import kotlin.math.abs

/**
 * MediaTek AVC decoder hang memory across process death.
 * A recorded hang stays valid until the next reboot or until it is marked recovered.
 */
internal object MediaTekDecoderHealth {
    const val TAG = "MtkDecoderHealth"
    private const val PREFS = "mtk_decoder_health"
    private const val KEY_BOOT_EPOCH_MS = "boot_epoch_ms"
    private const val KEY_REASON = "reason"
    /**
     * The boot time is derived from the wall clock, so clock adjustments shift it; stamps within
     * one minute of each other count as the same boot.
     */
    private const val SAME_BOOT_TOLERANCE_MS = 60_000L

    /** Native call took at least this long — treated as a decoder hang. */
    const val HUNG_CALL_MS = 2_500L

    fun hungThisBoot(context: Context): String? {
        val p = prefs(context)
        val epoch = p.getLong(KEY_BOOT_EPOCH_MS, 0L)
        // 0 is the default when no hang has been recorded.
        if (epoch == 0L) return null
        val now = bootEpochMs()
        // Example: a stored 1,000,000 and a current 1,040,000 differ by 40,000 ms, inside the
        // tolerance, so the reason is returned; a 90,000 ms difference counts as a new boot and
        // the record is cleared.
        if (abs(epoch - now) > SAME_BOOT_TOLERANCE_MS) {
            p.edit().clear().apply()
            return null
        }
        // A stamp with no reason still yields a non-null empty string, so callers still see a
        // hang.
        return p.getString(KEY_REASON, "") ?: ""
    }

    fun markHung(context: Context, reason: String) {
        Log.e(TAG, "MTK_DECODER_HUNG reason=$reason")
        // Overwrites any earlier record; apply() writes asynchronously.
        prefs(context).edit()
            .putLong(KEY_BOOT_EPOCH_MS, bootEpochMs())
            .putString(KEY_REASON, reason)
            .apply()
    }

    fun markRecovered(context: Context) {
        val p = prefs(context)
        // Nothing is logged or cleared when no hang was recorded.
        if (!p.contains(KEY_BOOT_EPOCH_MS)) return
        Log.i(TAG, "MTK_DECODER_RECOVERED previous=${p.getString(KEY_REASON, "")}")
        p.edit().clear().apply()
    }

    fun isHangError(error: Throwable?): Boolean {
        var current = error
        var depth = 0
        // At most eight causes are inspected, which also bounds the walk if causes form a cycle.
        while (current != null && depth < 8) {
            if (current is ExoTimeoutException) return true
            if (current is MediaCodec.CodecException && current.errorCode == CODEC_ERROR_TIMED_OUT) {
                return true
            }
            current = current.cause
            depth++
        }
        return false
    }

    private fun prefs(context: Context): SharedPreferences =
        context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /**
     * Wall-clock now minus time since boot approximates the boot instant, which stays constant
     * across process restarts within one boot.
     */
    private fun bootEpochMs(): Long =
        System.currentTimeMillis() - SystemClock.elapsedRealtime()

    private const val CODEC_ERROR_TIMED_OUT = -110
}
