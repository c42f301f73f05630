package com.drareza.crash

/**
 * Rebuffer (stall) statistics.
 */
data class RebufferStats(
    val count: Int = 0,
    val timestamps: List<Double> = emptyList(),
    val avgDurationMs: Long = 0L,
    val currentBitrateKbps: Int? = null,
    val peakBitrateKbps: Int? = null,
    val playbackDurationSecs: Long = 0L,
)
