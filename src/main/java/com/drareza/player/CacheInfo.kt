package com.drareza.player

/**
 * Cache information.
 */
data class CacheInfo(
    /**
     * Duration of cached data in seconds.
     */
    val durationSeconds: Double,
    
    /**
     * Size of cached data in bytes, if available.
     */
    val sizeBytes: Long?
)
