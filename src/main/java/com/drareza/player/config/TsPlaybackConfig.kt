package com.drareza.player.config

/**
 * Buffer policy for live MPEG-TS (.ts) playback.
 */
object TsPlaybackConfig {
    /**
     * Minimum equals maximum, so the live buffer holds at a fixed 30 s rather than a range.
     */
    const val MIN_BUFFER_MS: Int = 30_000
    const val MAX_BUFFER_MS: Int = 30_000

    /** Small auto-play floor for a quick start. */
    const val BUFFER_FOR_PLAYBACK_MS: Int = 500

    /** Resume floor after a rebuffer. */
    const val BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS: Int = 3_000

    const val TARGET_BUFFER_BYTES: Int = 24 * 1024 * 1024

    const val LEGACY_SLOW_TARGET_BUFFER_BYTES: Int = 8 * 1024 * 1024

    /** Prioritise time thresholds over byte thresholds. */
    const val PRIORITIZE_TIME_OVER_SIZE: Boolean = true

    // Legacy slow-device profile.
    const val LEGACY_SLOW_MIN_BUFFER_MS: Int = 22_500
    /**
     * 22_500 ms is 75% of the standard 30 s live buffer.
     */
    const val LEGACY_SLOW_MAX_BUFFER_MS: Int = 22_500
    const val LEGACY_SLOW_BUFFER_FOR_PLAYBACK_MS: Int = 500
    const val LEGACY_SLOW_BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS: Int = 3_000
}
