package com.drareza.player.config

/**
 * Actions available for D-pad buttons
 */
enum class RemoteAction {
    // No action
    NONE,
    
    // Playback actions
    PLAY_PAUSE,
    SEEK_FORWARD,
    SEEK_BACKWARD,
    
    // UI control actions
    SHOW_CONTROLS,
    HIDE_CONTROLS,
    /**
     * LIVE maps the play/pause key to this action rather than to PLAY_PAUSE.
     */
    TOGGLE_CONTROLS,
    EXIT_PLAYER,
    
    // Channel actions (live streams)
    CHANNEL_NEXT,
    CHANNEL_PREVIOUS,
    
    // Pass through to default handler
    PASS_THROUGH
}
