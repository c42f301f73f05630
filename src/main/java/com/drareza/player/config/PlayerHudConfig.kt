/*
 * Bundles, for each kind of playback, which HUD pieces are visible, what each remote key does and
 * how the controls auto-hide. Three fixed presets (LIVE, LIVE_TIMESHIFT, VOD) live in the
 * companion object. Callers pick one through forPlayback or forStreamType, then ask that instance
 * for a key's RemoteAction through getActionForKey and whether to auto-hide through
 * shouldAutoHide. Both instance methods only read the remote and timing fields, so a preset's
 * behaviour is fixed entirely by its constructor arguments.
 */
package com.drareza.player.config

/**
 * Stream-type-specific player configuration
 * 
 * Defines:
 * - What HUD elements to show
 * - What D-pad/remote buttons do
 * - Auto-hide timing
 */
data class PlayerHudConfig(
    val hud: HudElements,
    val remote: RemoteConfig,
    val timing: TimingConfig
) {
    /**
     * Each preset is a single shared instance that the selectors return directly, so per-screen
     * changes should go through copy() rather than expecting a fresh object. VOD does not pass
     * channelUp or channelDown, so those take RemoteConfig's defaults.
     */
    companion object {
        /**
         * Live stream configuration
         * Minimal UI, no seeking
         */
        val LIVE = PlayerHudConfig(
            hud = HudElements(
                showBackButton = true,
                showTitle = true,
                showProgramTitle = true,
                showLiveBadge = true,
                showInfoLine = false,
                showAudioButton = true,
                showCCButton = true,
                showSeekBar = false,
                showTimeDisplay = false,
                showTransportButtons = false,
                showPauseOverlay = false
            ),
            remote = RemoteConfig(
                dpadLeft = RemoteAction.NONE,   // Disabled
                dpadRight = RemoteAction.NONE,  // Disabled
                dpadUp = RemoteAction.SHOW_CONTROLS,
                dpadDown = RemoteAction.SHOW_CONTROLS,
                dpadCenter = RemoteAction.NONE,
                mediaPlay = RemoteAction.NONE,
                mediaPause = RemoteAction.NONE,
                playPause = RemoteAction.TOGGLE_CONTROLS, // ▶∥ button toggles controls
                mediaRewind = RemoteAction.NONE,
                mediaFastForward = RemoteAction.NONE,
                back = RemoteAction.EXIT_PLAYER,
                channelUp = RemoteAction.NONE,
                channelDown = RemoteAction.NONE,
                doubleTapWindowMs = 0          // No double-tap on live
            ),
            timing = TimingConfig(
                autoHideDelayMs = 5000,      // 5 seconds
                autoHideWhenPaused = true,     // Auto-hide even when paused
                hideWhenPlaying = false
            )
        )

        /**
         * Live HLS with DVR (seek, play/pause).
         */
        val LIVE_TIMESHIFT = PlayerHudConfig(
            hud = HudElements(
                showBackButton = true,
                showTitle = true,
                showProgramTitle = true,
                showLiveBadge = true,
                showInfoLine = false,
                showAudioButton = true,
                showCCButton = true,
                showSeekBar = false,
                showTimeDisplay = false,
                showTransportButtons = true,
                showPauseOverlay = true
            ),
            remote = RemoteConfig(
                dpadLeft = RemoteAction.SEEK_BACKWARD,
                dpadRight = RemoteAction.SEEK_FORWARD,
                dpadUp = RemoteAction.SHOW_CONTROLS,
                dpadDown = RemoteAction.SHOW_CONTROLS,
                dpadCenter = RemoteAction.PLAY_PAUSE,
                mediaPlay = RemoteAction.PLAY_PAUSE,
                mediaPause = RemoteAction.PLAY_PAUSE,
                playPause = RemoteAction.PLAY_PAUSE,
                mediaRewind = RemoteAction.SEEK_BACKWARD,
                mediaFastForward = RemoteAction.SEEK_FORWARD,
                back = RemoteAction.EXIT_PLAYER,
                channelUp = RemoteAction.NONE,
                channelDown = RemoteAction.NONE,
                doubleTapWindowMs = 10_000
            ),
            timing = TimingConfig(
                autoHideDelayMs = 5000,
                autoHideWhenPaused = false,
                hideWhenPlaying = true
            )
        )

        /**
         * VOD (Movie/Series/XXX) configuration
         * Full controls: seek, play/pause, progress bar
         */
        val VOD = PlayerHudConfig(
            hud = HudElements(
                showBackButton = true,
                showTitle = true,
                showProgramTitle = false,
                showLiveBadge = false,
                showInfoLine = true,
                showAudioButton = true,
                showCCButton = true,
                showSeekBar = true,
                showTimeDisplay = true,
                showTransportButtons = true,
                showPauseOverlay = true
            ),
            remote = RemoteConfig(
                dpadLeft = RemoteAction.SEEK_BACKWARD,
                dpadRight = RemoteAction.SEEK_FORWARD,
                dpadUp = RemoteAction.SHOW_CONTROLS,
                dpadDown = RemoteAction.SHOW_CONTROLS,
                dpadCenter = RemoteAction.PLAY_PAUSE,    // Play/Pause
                mediaPlay = RemoteAction.PLAY_PAUSE,
                mediaPause = RemoteAction.PLAY_PAUSE,
                playPause = RemoteAction.PLAY_PAUSE,
                mediaRewind = RemoteAction.SEEK_BACKWARD,
                mediaFastForward = RemoteAction.SEEK_FORWARD,
                back = RemoteAction.EXIT_PLAYER,
                doubleTapWindowMs = 10_000
            ),
            timing = TimingConfig(
                autoHideDelayMs = 5000,     // 5 seconds
                autoHideWhenPaused = false,   // Keep visible when paused
                hideWhenPlaying = true        // Hide when playing
            )
        )

        /**
         * Get configuration for stream type
         */
        fun forStreamType(streamType: String): PlayerHudConfig {
            // Matching ignores case; any unrecognised or empty type, including unexpected values,
            // falls through to VOD rather than failing.
            return when (streamType.lowercase()) {
                "live" -> LIVE
                "vod", "episode", "xxx" -> VOD
                "247" -> LIVE // 24/7 treated same as live
                else -> VOD // Default to VOD for unknown
            }
        }

        /**
         * Returns a shared preset, never a new instance.
         */
        fun forPlayback(isLivePlayback: Boolean, streamType: String, liveHlsTimeshift: Boolean = false): PlayerHudConfig =
            when {
                // This branch must come before the plain isLivePlayback branch, or timeshift
                // streams would get the LIVE preset. liveHlsTimeshift is ignored when
                // isLivePlayback is false.
                isLivePlayback && liveHlsTimeshift -> LIVE_TIMESHIFT
                // When isLivePlayback is false, streamType still decides the result, so
                // forPlayback(false, "247") returns LIVE.
                isLivePlayback -> LIVE
                else -> forStreamType(streamType)
            }

        /**
         * Accepts exactly the three names that forStreamType maps to VOD by name. An unknown type
         * still gets the VOD preset there but gives false here.
         */
        fun isProgressiveVod(streamType: String): Boolean =
            streamType.equals("vod", ignoreCase = true) ||
                streamType.equals("episode", ignoreCase = true) ||
                streamType.equals("xxx", ignoreCase = true)
    }

    /**
     * Get action for a key code based on this configuration
     */
    fun getActionForKey(keyCode: Int): RemoteAction {
        // Unlisted key codes return PASS_THROUGH, while mapped keys return whatever the preset
        // set, including NONE, so callers can tell an unmapped key from one deliberately set to do
        // nothing.
        return when (keyCode) {
            // D-pad
            android.view.KeyEvent.KEYCODE_DPAD_LEFT -> remote.dpadLeft
            android.view.KeyEvent.KEYCODE_DPAD_RIGHT -> remote.dpadRight
            android.view.KeyEvent.KEYCODE_DPAD_UP -> remote.dpadUp
            android.view.KeyEvent.KEYCODE_DPAD_DOWN -> remote.dpadDown
            // Keyboard ENTER shares the D-pad centre action.
            android.view.KeyEvent.KEYCODE_DPAD_CENTER,
            android.view.KeyEvent.KEYCODE_ENTER -> remote.dpadCenter
            
            // Media buttons
            android.view.KeyEvent.KEYCODE_MEDIA_PLAY -> remote.mediaPlay
            android.view.KeyEvent.KEYCODE_MEDIA_PAUSE -> remote.mediaPause
            // The combined play/pause key has its own entry, so in LIVE it toggles the controls
            // while MEDIA_PLAY and MEDIA_PAUSE map to NONE.
            android.view.KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE -> remote.playPause
            android.view.KeyEvent.KEYCODE_MEDIA_REWIND -> remote.mediaRewind
            android.view.KeyEvent.KEYCODE_MEDIA_FAST_FORWARD -> remote.mediaFastForward
            
            // Channel buttons
            android.view.KeyEvent.KEYCODE_CHANNEL_UP -> remote.channelUp
            // LIVE and LIVE_TIMESHIFT set both channel keys to NONE, while VOD leaves them at
            // RemoteConfig's defaults.
            android.view.KeyEvent.KEYCODE_CHANNEL_DOWN -> remote.channelDown
            
            // Back
            android.view.KeyEvent.KEYCODE_BACK -> remote.back
            
            else -> RemoteAction.PASS_THROUGH
        }
    }

    /**
     * Check if controls should auto-hide based on player state
     */
    fun shouldAutoHide(isPlaying: Boolean): Boolean {
        // Only autoHideWhenPaused and isPlaying are read. LIVE therefore hides whether playing or
        // paused, while VOD and LIVE_TIMESHIFT give true when playing and false when paused.
        return when {
            timing.autoHideWhenPaused -> true  // Always auto-hide
            isPlaying -> true                   // Hide when playing
            else -> false                       // Keep visible when paused
        }
    }
}
