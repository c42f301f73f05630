/*
 * Turns a Media3 PlaybackException and its playback context into a Result holding a stable reason
 * code, a readable summary and the facts behind them. analyze gathers those facts: FFmpeg
 * availability, the distinct audio track labels, any HTTP status found in the cause chain, and
 * whether the URL names an MKV file. It hands them to classify, then derives beforeDecode from the
 * reason that comes back. formatForAcs or log can then render the Result, and no call keeps state
 * between uses.
 */
package com.drareza.player

import android.content.Context
import android.util.Log

import androidx.media3.common.PlaybackException
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.HttpDataSource
import androidx.media3.decoder.ffmpeg.FfmpegLibrary

/** Machine-readable VOD playback failure codes. */
object VodPlaybackFailureDiagnostics {
    const val TAG = "VOD_FAIL_REASON"

    /**
     * These are stable reason strings, and classify returns exactly one of them. analyze compares
     * against them, so renaming a value changes what beforeDecode reports.
     */
    object Reason {
        const val VOD_CODEC = "vod_codec"
        const val VOD_AUDIO_CODEC = "vod_audio_codec"
        const val VOD_CONTAINER = "vod_container"
        const val VOD_HTTP = "vod_http"
        const val VOD_HTTP_RANGE = "vod_http_range"
        const val VOD_IO = "vod_io"
        const val VOD_MKV_HTTP_RANGE = "vod_mkv_http_range"
        const val VOD_UNKNOWN = "vod_unknown"
    }

    data class Result(
        val reason: String,
        val summary: String,
        val exoCode: Int,
        val exoCodeName: String,
        val posMs: Long,
        val retried: Boolean,
        val reachedReady: Boolean,
        val audioCodecs: List<String>,
        val ffmpegAvailable: Boolean,
        val beforeDecode: Boolean,
    )

    @OptIn(UnstableApi::class)
    fun analyze(
        context: Context,
        error: PlaybackException,
        playUrl: String?,
        posMs: Long,
        retried: Boolean,
        reachedReady: Boolean,
        audioTracks: List<AudioTrackInfo>,
    ): Result {
        val exoCode = error.errorCode
        /**
         * Any exception from the FFmpeg extension check is swallowed and reported as false, so
         * analysis never fails on it.
         */
        val ffmpegAvailable = runCatching { FfmpegLibrary.isAvailable() }.getOrDefault(false)
        val audioCodecs = audioTracks.map { it.label }.distinct()
        val httpStatus = httpStatusFromChain(error)
        /**
         * The check ignores case and the query string: "a.MKV?t=1" becomes "a.mkv" and matches,
         * while a null URL counts as not MKV.
         */
        val isMkv = playUrl?.lowercase()?.substringBefore('?')?.endsWith(".mkv") == true
        val (reason, summary) = classify(exoCode, error.errorCodeName, posMs, reachedReady, audioCodecs, ffmpegAvailable, httpStatus, isMkv)
        /**
         * This is true for network, range and IO reasons, and for container failures only while
         * the position is still 0 ms. A container error at 5000 ms counts as after decoding
         * started.
         */
        val beforeDecode = reason == Reason.VOD_MKV_HTTP_RANGE ||
            reason == Reason.VOD_HTTP_RANGE ||
            reason == Reason.VOD_IO ||
            reason == Reason.VOD_HTTP ||
            (reason == Reason.VOD_CONTAINER && posMs == 0L)
        return Result(
            reason = reason,
            summary = summary,
            exoCode = exoCode,
            exoCodeName = error.errorCodeName,
            posMs = posMs,
            retried = retried,
            reachedReady = reachedReady,
            audioCodecs = audioCodecs,
            ffmpegAvailable = ffmpegAvailable,
            beforeDecode = beforeDecode,
        )
    }

    fun formatForAcs(result: Result): String =
        "${result.reason}: ${result.summary} [${result.exoCodeName}/${result.exoCode}]"

    /**
     * Builds one space-separated key=value line and logs it at error level under TAG. A null
     * streamId or host prints as "null", and audioTracks is left out when there are no labels.
     */
    fun log(result: Result, streamId: String?, host: String?) {
        val t = buildString {
            append("reason=").append(result.reason)
            append(" exo=").append(result.exoCodeName).append("(").append(result.exoCode).append(")")
            append(" streamId=").append(streamId).append(" host=").append(host)
            append(" posMs=").append(result.posMs).append(" retried=").append(result.retried)
            append(" ready=").append(result.reachedReady)
            append(" ffmpeg=").append(result.ffmpegAvailable)
            if (result.audioCodecs.isNotEmpty()) {
                append(" audioTracks=").append(result.audioCodecs.joinToString(","))
            }
            append(" beforeDecode=").append(result.beforeDecode)
            append(" | ").append(result.summary)
        }
        Log.e(TAG, t)
    }

    private fun httpStatusFromChain(error: Throwable?): Int? {
        var t: Throwable? = error
        var depth = 0
        // Follows causes at most eight deep, so a long or looping chain still ends. It returns the
        // response code of the first InvalidResponseCodeException it meets, or null if there is
        // none.
        while (t != null && depth < 8) {
            if (t is HttpDataSource.InvalidResponseCodeException) {
                return t.responseCode
            }
            t = t.cause
            depth++
        }
        return null
    }

    private fun classify(
        exoCode: Int,
        exoCodeName: String,
        posMs: Long,
        reachedReady: Boolean,
        audioCodecs: List<String>,
        ffmpegAvailable: Boolean,
        httpStatus: Int?,
        isMkv: Boolean,
    ): Pair<String, String> = when {
        // Branches are tried top to bottom and the first match wins, so a 416 counts as a range
        // failure even when the Exo code is a generic IO one.
        httpStatus == 416 && isMkv -> Reason.VOD_MKV_HTTP_RANGE to
            "MKV index/EOF HTTP 416 Range Not Satisfiable — CDN tail seek rejected; not audio codec"
        httpStatus == 416 -> Reason.VOD_HTTP_RANGE to
            "HTTP 416 Range Not Satisfiable opening VOD ($exoCodeName)"
        exoCode == PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED ||
            exoCode == PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT ||
            exoCode == PlaybackException.ERROR_CODE_IO_BAD_HTTP_STATUS ->
            Reason.VOD_HTTP to "HTTP/network error opening VOD ($exoCodeName)"
        // Media3 IO codes sit in the 2000s, and the three network codes above fall in this range
        // too. That is why they are matched first, to get the more specific reason.
        exoCode >= 2000 && exoCode < 3000 ->
            Reason.VOD_IO to "VOD IO error ($exoCodeName at ${posMs}ms)"
        exoCode == PlaybackException.ERROR_CODE_PARSING_CONTAINER_MALFORMED ||
            exoCode == PlaybackException.ERROR_CODE_PARSING_MANIFEST_MALFORMED ||
            exoCode == PlaybackException.ERROR_CODE_PARSING_CONTAINER_UNSUPPORTED ->
            Reason.VOD_CONTAINER to "Container parse failed ($exoCodeName)"
        // This branch must come before the general decoder branch. A format-exceeds-capabilities
        // error with track labels ["AC3 5.1"] lands here as an audio codec failure, while the same
        // error with ["AAC"] falls through to VOD_CODEC.
        exoCode == PlaybackException.ERROR_CODE_AUDIO_TRACK_INIT_FAILED ||
            (
                exoCode == PlaybackException.ERROR_CODE_DECODING_FORMAT_EXCEEDS_CAPABILITIES &&
                    audioCodecs.any { it.contains("eac3", true) || it.contains("ac3", true) || it.contains("mp2", true) }
                ) -> {
            val sb = buildString {
                append("Audio codec not decoded on device (").append(exoCodeName)
                if (audioCodecs.isNotEmpty()) append("; tracks=").append(audioCodecs)
                append("; ffmpegExt=").append(ffmpegAvailable).append(")")
            }
            Reason.VOD_AUDIO_CODEC to sb
        }
        // Catches the remaining decoder codes plus anything else in the 4000s, which is Media3's
        // decoding range. The summary notes when the player never reached ready.
        exoCode == PlaybackException.ERROR_CODE_DECODING_FORMAT_EXCEEDS_CAPABILITIES ||
            exoCode == PlaybackException.ERROR_CODE_DECODER_INIT_FAILED ||
            exoCode == PlaybackException.ERROR_CODE_DECODING_FAILED ||
            exoCode == PlaybackException.ERROR_CODE_DECODING_FORMAT_UNSUPPORTED ||
            (exoCode >= 4000 && exoCode < 5000) -> {
            val sb = buildString {
                append("Decoder failed (").append(exoCodeName)
                if (!reachedReady) append(" before first frame")
                append("; ffmpegExt=").append(ffmpegAvailable).append(")")
            }
            Reason.VOD_CODEC to sb
        }
        else -> Reason.VOD_UNKNOWN to "VOD playback failed ($exoCodeName at ${posMs}ms)"
    }
}
