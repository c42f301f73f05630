package com.drareza.player.dvr

/**
 * Represents a single HLS segment
 */
data class HlsSegment(
    val url: String,
    val duration: Double,
    val sequence: Long,
    val localPath: String? = null
)
