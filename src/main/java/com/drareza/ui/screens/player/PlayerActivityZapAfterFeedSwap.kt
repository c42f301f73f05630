/*
 * Switches playback to a freshly swapped feed URL: it clears position, duration and buffering
 * state, shows the preparing overlay, then hands the URL to the wrapper with autoplay on.
 */
package com.drareza.ui.screens.player

/** Resets the player UI state and prepares [wrapper] with the freshly swapped feed URL [fresh]. */
internal suspend fun PlayerActivity.zapAfterFeedSwap(fresh: String) {
    if (isFinishing) return
    stopOffAirSlateDetector()
    playbackReachedReady = false
    _showControls.value = false
    _currentPosition.value = 0L
    _duration.value = 0L
    _isPlaying.value = false
    _isBuffering.value       = true
    _isRebuffering.value     = false
    _showRebufferSpinner.value = false
    startPosition    = 0L
    armPreparingOverlay("uf1_zap")
    wrapper?.stopImmediately()
    // With no wrapper, the UI reset above still stands, but no QoE session starts and nothing is
    // prepared.
    val w = wrapper ?: return
    qoeStartedReported = false
    stallBufferingStartedElapsedMs = 0L
    playQoEReporter.beginSession(fresh)
    w.set247CatalogueChannel(is247HlsTransport(fresh))
    w.prepare(fresh, playWhenReady = true)
    refreshOffAirAudioSeenAndGate("uf1_zap")
    _showControls.value = true
    _inTopBar.value     = false
}
