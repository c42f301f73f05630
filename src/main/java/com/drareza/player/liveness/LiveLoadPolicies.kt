/*
 * Holds two Media3 load error policies for live loading: one that keeps retrying a cold HLS
 * playlist and one that turns retries off.
 */
package com.drareza.player.liveness

import androidx.media3.common.C
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.HttpDataSource
import androidx.media3.exoplayer.upstream.DefaultLoadErrorHandlingPolicy
import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy

@UnstableApi
object LiveLoadPolicies {

    /** Playlist HLS cold: 404/503 di-retry tiap 1 detik selama errorCount <= 20. */
    val HLS_COLD_PLAYLIST: LoadErrorHandlingPolicy =
        object : DefaultLoadErrorHandlingPolicy(20) {
            // Requires at least 20 retries for every data type before an error is treated as
            // fatal.
            override fun getMinimumLoadableRetryCount(dataType: Int): Int = 20

            override fun getRetryDelayMsFor(loadErrorInfo: LoadErrorHandlingPolicy.LoadErrorInfo): Long {
                val http = loadErrorInfo.exception as? HttpDataSource.InvalidResponseCodeException
                val code = http?.responseCode
                // A 404 or 503 with an error count up to 20 retries after exactly 1 s; later
                // counts and other errors fall back to the default delay.
                if (code == 404 || code == 503) {
                    if (loadErrorInfo.errorCount <= 20) return 1_000L
                }
                return super.getRetryDelayMsFor(loadErrorInfo)
            }
        }

    /**
     * Tanpa retry SILENT Media3.
     */
    val NO_SILENT_RETRY: LoadErrorHandlingPolicy =
        object : DefaultLoadErrorHandlingPolicy(0) {
            override fun getMinimumLoadableRetryCount(dataType: Int): Int = 0

            // Returning C.TIME_UNSET as the delay tells Media3 not to retry, so every load error
            // is fatal at once.
            override fun getRetryDelayMsFor(loadErrorInfo: LoadErrorHandlingPolicy.LoadErrorInfo): Long =
                C.TIME_UNSET
        }
}
