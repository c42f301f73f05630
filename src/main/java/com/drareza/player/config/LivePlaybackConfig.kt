/*
 * Collects the numeric tuning values used for ExoPlayer (Media3) buffering, HTTP timeouts,
 * cold-start waits and live-edge behaviour, plus small string helpers for stream types and HLS
 * playlist URLs. The URL helpers look only at the path before the first '?' and carry any query
 * through unchanged. hlsLiveConfiguration turns the live offset and speed constants into a Media3
 * LiveConfiguration, so changing those constants changes how far behind the live edge playback
 * sits.
 */
package com.drareza.player.config

import androidx.media3.common.MediaItem

/**
 * ExoPlayer tuning constants and live/DVR playlist URL helpers.
 */
object LivePlaybackConfig {
    /**
     * Case-insensitive: "LIVE" and "247" match, while any other value, including an empty string,
     * gives false.
     */
    fun isLiveStreamType(streamType: String): Boolean =
        streamType.equals("live", ignoreCase = true) || streamType.equals("247", ignoreCase = true)
    fun isServerDvrPlaylist(url: String?): Boolean {
        if (url.isNullOrBlank()) return false
        // The query is cut off first, so only the path decides; "/livehls/ch/dvr.m3u8?x=1" is
        // true, but "/vod/a.m3u8?next=/livehls/dvr.m3u8" is false.
        val path = url.substringBefore('?')
        return path.contains("/livehls/", ignoreCase = true) &&
            path.endsWith("/dvr.m3u8", ignoreCase = true)
    }
    fun preferServerDvrPlaylist(url: String): String {
        // Only the first '?' splits the URL, and the query part keeps its leading '?' so it can be
        // appended back as-is.
        val q = url.indexOf('?')
        val path = if (q >= 0) url.substring(0, q) else url
        val query = if (q >= 0) url.substring(q) else ""
        // Any URL outside a "/livehls/" path, or not ending in "/index.m3u8", comes back
        // unchanged, so calling this on an already-DVR URL is harmless.
        if (!path.contains("/livehls/", ignoreCase = true)) return url
        if (!path.endsWith("/index.m3u8", ignoreCase = true)) return url
        // Swaps only the final file name, for example "/livehls/ch1/index.m3u8?t=5" becomes
        // "/livehls/ch1/dvr.m3u8?t=5".
        return path.dropLast("/index.m3u8".length) + "/dvr.m3u8" + query
    }

    const val TARGET_LIVE_OFFSET_INCREMENT_ON_REBUFFER_MS: Long = 5_000L

    const val VOD_COLD_START_BYTES_IDLE_MS: Long = 10_000L
    /** Cold start: max time on progress overlay. */
    const val VOD_COLD_START_MAX_WAIT_MS: Long = 90_000L
    /** Cold start progress bar duration. */
    const val LIVE_COLD_START_PROGRESS_DURATION_MS: Long = 120_000L
    const val LIVE_COLD_START_EXTENDED_WAIT_MS: Long = 32_000L

    const val LIVE_247_PREPARE_COUNTDOWN_SEC: Int = 60
    const val COLD_START_OVERLAY_TIMEOUT_MS: Long = 60_000L

    const val DVR_LOCAL_READY_TIMEOUT_MS: Int = 2_000
    const val DVR_LOCAL_WAIT_MS: Int = 2_000

    const val PREVIEW_MIN_BUFFER_MS: Int = 2_500
    const val PREVIEW_MAX_BUFFER_MS: Int = 10_000
    const val PREVIEW_BUFFER_FOR_PLAYBACK_MS: Int = 1_000
    const val PREVIEW_BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS: Int = 1_500
    /**
     * 6 * 1024 * 1024 = 6,291,456 bytes.
     */
    const val PREVIEW_TARGET_BUFFER_BYTES: Int = 6 * 1024 * 1024

    /**
     * These HLS constants have no declared type and are inferred as Int milliseconds, unlike the
     * Long values elsewhere in this object.
     */
    const val HLS_MIN_BUFFER_MS = 30_000
    const val HLS_MAX_BUFFER_MS = 60_000
    const val HLS_BUFFER_FOR_PLAYBACK_MS = 2_500
    const val HLS_BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS = 8_000
    const val PLAYBACK_HTTP_TIMEOUT_MS = 65_000
    const val HLS_CONNECT_TIMEOUT_MS = 5_000
    const val HLS_READ_TIMEOUT_MS = 8_000
    const val HLS_LOAD_RETRY_COUNT = 3
    const val HLS_COLD_PLAYLIST_RETRY_MS: Long = 20_000L
    /** Initial retry delay for live playlist load errors. */
    const val HLS_COLD_PLAYLIST_RETRY_DELAY_MS: Long = 1_000L
    /** Max live playlist retries before giving up. */
    const val HLS_COLD_PLAYLIST_MAX_RETRIES: Int = 20

    const val HLS_SEEK_BACK_MS: Long = 10_000L
    const val HLS_SEEK_FORWARD_MS: Long = 30_000L

    const val LEGACY_SLOW_MIN_BUFFER_MS = 6_000
    const val LEGACY_SLOW_MAX_BUFFER_MS = 12_000
    const val LEGACY_SLOW_BUFFER_FOR_PLAYBACK_MS = 1_500
    const val LEGACY_SLOW_BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS = 2_500
    const val LEGACY_SLOW_TARGET_BUFFER_BYTES = 6 * 1024 * 1024

    /**
     * 200 * 1024 * 1024 = 209,715,200 bytes, which still fits in an Int.
     */
    const val TARGET_BUFFER_BYTES = 200 * 1024 * 1024

    const val LOW_RAM_TARGET_BUFFER_BYTES = 12 * 1024 * 1024

    /** Cronet ByteBuffer for HLS fmp4 / init segments. */
    const val HLS_CRONET_READ_BUFFER_BYTES = 1024 * 1024

    /**
     * Media3 expects min <= target <= max, which holds here as 30,000 <= 45,000 <= 3,600,000 ms.
     */
    const val TARGET_OFFSET_MS: Long = 45_000L
    const val MIN_OFFSET_MS: Long = 30_000L
    const val MAX_OFFSET_MS: Long = 3_600_000L
    /** ~±3% live playback speed adjustment. */
    const val MIN_PLAYBACK_SPEED: Float = 0.97f
    const val MAX_PLAYBACK_SPEED: Float = 1.03f

    /** Live positions above 24h are treated as absurd. */
    const val LIVE_POSITION_ABSURD_MS: Long = 24L * 60 * 60 * 1000
    const val DEBUG_OVERLAY_WINDOW_MS: Long = 60_000L

    /**
     * Media3 varies playback speed between 0.97x and 1.03x to keep the position near 45 s behind
     * the live edge, within the 30 s to 1 h bounds set from the constants above.
     */
    fun hlsLiveConfiguration(): MediaItem.LiveConfiguration =
        MediaItem.LiveConfiguration.Builder()
            .setTargetOffsetMs(TARGET_OFFSET_MS)
            .setMinOffsetMs(MIN_OFFSET_MS)
            .setMaxOffsetMs(MAX_OFFSET_MS)
            .setMinPlaybackSpeed(MIN_PLAYBACK_SPEED)
            .setMaxPlaybackSpeed(MAX_PLAYBACK_SPEED)
            .build()
}
