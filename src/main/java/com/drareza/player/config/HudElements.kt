package com.drareza.player.config

/**
 * HUD (Heads-Up Display) elements
 */
data class HudElements(
    // Top bar
    val showBackButton: Boolean = true,
    val showTitle: Boolean = true,
    val showProgramTitle: Boolean = false,
    val showLiveBadge: Boolean = false,
    val showInfoLine: Boolean = false,
    
    // Action buttons
    val showAudioButton: Boolean = false,
    val showCCButton: Boolean = false,
    
    // Bottom controls
    val showSeekBar: Boolean = false,
    val showTimeDisplay: Boolean = false,
    val showTransportButtons: Boolean = false,
    
    // Center overlay
    val showPauseOverlay: Boolean = false
)
