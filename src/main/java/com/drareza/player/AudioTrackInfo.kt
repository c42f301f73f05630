package com.drareza.player

/**
 * Information about an audio track.
 */
data class AudioTrackInfo(
    val id: String,
    val language: String,
    val label: String,
    val isSelected: Boolean
)
