package com.drareza.player

import androidx.media3.common.C
import androidx.media3.datasource.BaseDataSource
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.HttpDataSource
import android.net.Uri
import android.util.Log

/**
 * Wraps an [HttpDataSource] and, when the server answers HTTP 416, reopens the request
 * with no length: from the original position, or from a short tail before the end when
 * the position lies past the reported total length (or the total is unknown).
 */
internal class MkvHttpRangeFallbackDataSource private constructor(
    private val upstream: HttpDataSource,
) : BaseDataSource(/* isNetwork= */ true), HttpDataSource {

    /**
     * Set only after upstream.open succeeds, so close() never closes upstream or ends a transfer
     * that never started.
     */
    private var opened = false

    override fun getUri(): Uri? = upstream.uri

    override fun getResponseCode(): Int = upstream.responseCode

    override fun getResponseHeaders(): Map<String, List<String>> = upstream.responseHeaders

    override fun setRequestProperty(name: String, value: String) {
        upstream.setRequestProperty(name, value)
    }

    override fun clearRequestProperty(name: String) {
        upstream.clearRequestProperty(name)
    }

    override fun clearAllRequestProperties() {
        upstream.clearAllRequestProperties()
    }

    override fun open(dataSpec: DataSpec): Long {
        // Called once, before the retry, so a retried 416 still reports a single transfer start.
        transferInitializing(dataSpec)
        return try {
            openOnce(dataSpec)
        } catch (e: HttpDataSource.InvalidResponseCodeException) {
            if (e.responseCode != 416) throw e
            reopenAfter416(dataSpec, e)
        }
    }

    private fun openOnce(dataSpec: DataSpec): Long {
        val bytesToRead = upstream.open(dataSpec)
        opened = true
        transferStarted(dataSpec)
        return bytesToRead
    }

    private fun reopenAfter416(
        dataSpec: DataSpec,
        cause: HttpDataSource.InvalidResponseCodeException,
    ): Long {
        // Wrapped so a failing close cannot replace the 416 that is about to be handled or
        // rethrown.
        runCatching { upstream.close() }
        opened = false
        val totalLen = parseTotalLength(cause)
        val retrySpec = buildRetrySpec(dataSpec, totalLen)
            ?: run {
                Log.e(
                    TAG,
                    "HTTP 416 with no retry path pos=${dataSpec.position} total=$totalLen",
                )
                throw cause
            }
        Log.w(
            TAG,
            "HTTP 416 pos=${dataSpec.position} len=${dataSpec.length} total=$totalLen " +
                "-> retry pos=${retrySpec.position} len=${retrySpec.length}",
        )
        return openOnce(retrySpec)
    }

    /**
     * Retries with an open-ended length. When the position is at or past the known total
     * length, or the total is unknown, starts [TAIL_PROBE_BYTES] before the end or the
     * position instead (never below 0).
     */
    private fun buildRetrySpec(dataSpec: DataSpec, totalLen: Long): DataSpec? {
        val position = dataSpec.position
        val builder = dataSpec.buildUpon().setLength(C.LENGTH_UNSET.toLong())
        return when {
            // Example: pos=8 MiB, total=10 MiB gives a retry from 6 MiB.
            position <= 0L -> builder.setPosition(0L).build()
            // The position lies past the reported end, so the retry reads the last 4 MiB. For
            // example, pos=12 MiB, total=10 MiB gives a retry from 6 MiB.
            totalLen > 0 && position >= totalLen ->
                builder.setPosition((totalLen - TAIL_PROBE_BYTES).coerceAtLeast(0L)).build()
            // With no usable total, the retry backs off 4 MiB from the position. For example,
            // pos=3 MiB is clamped to 0.
            totalLen <= 0 ->
                builder.setPosition((position - TAIL_PROBE_BYTES).coerceAtLeast(0L)).build()
            else -> builder.setPosition(position).build()
        }
    }

    private fun parseTotalLength(e: HttpDataSource.InvalidResponseCodeException): Long {
        val contentRange = e.headerFields.entries
            .firstOrNull { it.key.equals("Content-Range", ignoreCase = true) }
            ?.value
            ?.firstOrNull()
            ?: return C.LENGTH_UNSET.toLong()
        val slash = contentRange.lastIndexOf('/')
        if (slash < 0) return C.LENGTH_UNSET.toLong()
        return contentRange.substring(slash + 1).toLongOrNull() ?: C.LENGTH_UNSET.toLong()
    }

    override fun read(
        buffer: ByteArray,
        offset: Int,
        readLength: Int,
    ): Int {
        val bytesRead = upstream.read(buffer, offset, readLength)
        when {
            // End of input and a zero-byte read pass through uncounted; close() ends the transfer.
            bytesRead > 0 -> bytesTransferred(bytesRead)
        }
        return bytesRead
    }

    override fun close() {
        if (opened) {
            opened = false
            upstream.close()
            transferEnded()
        }
    }

    companion object {
        private const val TAG = "MkvRangeFallback"

        /** Distance before the end (or the requested position) at which a 416 retry starts. */
        private const val TAIL_PROBE_BYTES = 4L * 1024 * 1024 // 4 MiB

        /**
         * Each created source wraps its own fresh upstream, so per-request state such as opened is
         * never shared.
         */
        fun factory(upstreamFactory: HttpDataSource.Factory): DataSource.Factory =
            DataSource.Factory {
                MkvHttpRangeFallbackDataSource(upstreamFactory.createDataSource())
            }
    }
}
