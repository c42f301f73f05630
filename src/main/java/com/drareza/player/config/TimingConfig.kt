/*
 * Immutable control-visibility timing settings, defaulting to a 5000 ms auto-hide delay.
 */
package com.drareza.player.config

data class TimingConfig(
    val autoHideDelayMs: Long = 5000L,
    val autoHideWhenPaused: Boolean = false,
    val showControlsOnStart: Boolean = true,
    val hideWhenPlaying: Boolean = true,
)
