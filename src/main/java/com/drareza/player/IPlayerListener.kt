package com.drareza.player

/**
 * Only these six callbacks are abstract. The rest have empty defaults, so listeners override just
 * the events they care about.
 */
interface IPlayerListener {
    fun onPlaybackStateChanged(state: Int)
    fun onPlayerError(error: Exception)
    fun onIsPlayingChanged(isPlaying: Boolean)
    fun onTracksChanged()
    fun onPositionDiscontinuity()
    fun onReady()

    /** First video frame was rendered. Default is a no-op. */
    fun onRenderedFirstFrame() {
    }

    /**
     * Live watchdog needs a fresh stream URL.
     * Default is a no-op.
     */
    fun onLiveWatchdogNeedsRemint(attempt: Int) {
    }

    /** File loaded. Default is a no-op. */
    fun onFileLoaded() {
    }

    /** Swap marker detected. Default is a no-op. */
    fun onUf1SwapMarkerDetected(epoch: Long, reason: Int) {
    }

    /** VOD seek was abandoned. Default is a no-op. */
    fun onVodSeekAbandoned(reason: String) {
    }

    /** Aspect ratio changed. Default is a no-op. */
    fun onVideoAspectChanged(aspect: Double) {
    }

    /** Subtitle text updated. Default is a no-op. */
    fun onSubtitleTextUpdated(text: String?) {
    }
}
