package com.drareza.player

/**
 * Player engine for one playback path, adding a diagnostic surface to [IPlayer].
 */
interface PathPlayerEngine : IPlayer {
    /** Which playback path this engine belongs to. */
    val pathCode: MintPathCode

    /** Playback metrics for diagnostics. */
    val metrics: PlaybackMetrics

    /** Summary of the last VOD failure, or null if there is none. */
    val lastVodFailureSummary: String?

    /** Diagnostics snapshot of the HLS state. */
    fun hlsDebugSnapshot(bufferForPlaybackMs: Int): HlsDebugSnapshot

    /** Best-effort flush of the playback cache. */
    fun refreshPlaybackCache()
}
