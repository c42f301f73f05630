/*
 * Describes one subtitle track and whether it is selected or forced.
 */
package com.drareza.player

data class SubtitleTrackInfo(
    val id: String,
    val language: String,
    val label: String,
    val isSelected: Boolean,
    val isForced: Boolean,
)
