/*
 * Records when prepare started, when the player was first ready and when the first frame appeared,
 * then derives the two latencies.
 */
package com.drareza.player

/**
 * Playback diagnostics: track prepare -> firstFrame latency.
 */
class PlaybackMetrics {
    @Volatile var prepareStartedMs: Long = 0L
    @Volatile var firstFrameMs: Long = 0L
    @Volatile var firstReadyMs: Long = 0L

    /**
     * Yields -1 while either timestamp is still unset at 0.
     */
    val timeToFirstFrameMs: Long
        get() = if (prepareStartedMs > 0 && firstFrameMs > 0) firstFrameMs - prepareStartedMs else -1L

    val timeToReadyMs: Long
        get() = if (prepareStartedMs > 0 && firstReadyMs > 0) firstReadyMs - prepareStartedMs else -1L
}
