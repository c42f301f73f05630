/*
 * Holds one stream's details and playback metrics as an immutable value; every field has a
 * default, so StreamContext() builds an empty instance and copy() yields changed versions.
 */
package com.drareza.crash

/**
 * Unknown values stay null, while counters, positions and durations start at zero and reachedReady
 * at false.
 */
data class StreamContext(
    val streamUrl: String? = null,
    val streamId: String? = null,
    val contentType: String? = null,
    val contentName: String? = null,
    val extension: String? = null,
    val osp: String? = null,
    val playSourceKey: String? = null,
    val playTemplate: String? = null,
    val timeToEventMs: Long? = null,
    val reachedReady: Boolean = false,
    val playbackPositionMs: Long = 0L,
    val playbackDurationMs: Long = 0L,
    val retryCount: Int = 0,
    val totalBufferingMs: Long = 0L,
    val playPressedAtMs: Long? = null,
    val sessionId: String? = null,
    val seriesId: String? = null,
    val seasonNumber: Int? = null,
    val episodeNumber: Int? = null,
)
