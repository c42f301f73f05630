package com.drareza.player.config

/**
 * Buffer policy for progressive VOD/series (MP4/MKV) playback.
 */
object VodPlaybackConfig {
    /** Default bitrate estimate in bytes per second (~2.5 Mbps). */
    const val DEFAULT_BITRATE_BYTES_PER_SEC: Long = 312_500L

    /**
     * At the default 312,500 B/s, 120 s of media is 37,500,000 bytes, within the 64 MiB
     * (67,108,864-byte) target.
     */
    const val MIN_BUFFER_MS: Int = 110_000
    const val MAX_BUFFER_MS: Int = 120_000
    const val BUFFER_FOR_PLAYBACK_MS: Int = 1_000
    /**
     * Resuming after a rebuffer waits for 2 s, twice the 1 s start floor.
     */
    const val BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS: Int = 2_000

    /** Log tag for consolidated VOD health lines. */
    const val CANON_HEALTH_TAG: String = "VOD_CANON_HEALTH"

    const val TARGET_BUFFER_BYTES: Int = 64 * 1024 * 1024

    // ── Legacy slow-device VOD profile ──────
    const val LEGACY_SLOW_MIN_BUFFER_MS: Int = 40_000
    const val LEGACY_SLOW_MAX_BUFFER_MS: Int = 45_000
    const val LEGACY_SLOW_BUFFER_FOR_PLAYBACK_MS: Int = 2_000
    const val LEGACY_SLOW_BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS: Int = 4_000
    /**
     * At 312,500 B/s, the 45 s maximum is 14,062,500 bytes, under this 20 MiB cap.
     */
    const val LEGACY_SLOW_TARGET_BUFFER_BYTES: Int = 20 * 1024 * 1024

    /** Target buffer bytes for low-RAM devices. */
    const val LOW_RAM_TARGET_BUFFER_BYTES: Int = 32 * 1024 * 1024

    /**
     * True for progressive file-style stream types ("vod" and "episode"), case-insensitive.
     */
    fun isProgressiveVod(streamType: String): Boolean =
        streamType.equals("vod", ignoreCase = true) || streamType.equals("episode", ignoreCase = true)
}
