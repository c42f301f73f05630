/*
 * Immutable record of live offset, target offset, buffer, window and player-state values captured
 * together.
 */
package com.drareza.player

data class HlsDebugSnapshot(
    val liveOffsetMs: Long,
    val targetOffsetMs: Long,
    val bufferAheadMs: Long,
    val windowDurationMs: Long,
    val playWhenReady: Boolean,
    val isPlaying: Boolean,
    val playbackState: Int,
    val bufferForPlaybackMs: Int,
    val waitingForStartGate: Boolean
)
