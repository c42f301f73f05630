package com.drareza.ui.screens.player

import androidx.compose.runtime.State
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first

/**
 * Unless auto-hide while paused is enabled, waits for the press-play prompt to clear and playback
 * to start; then after the configured auto-hide delay hides the HUD, unless the episode rail,
 * up-next overlay or press-play prompt is showing.
 */
internal suspend fun PlayerActivity.runHudAutoHide(
    showControls: State<Boolean>,
) {
    if (!showControls.value) return
    // hudConfig is lateinit; bail out quietly while it is not yet set.
    val config = try {
        hudConfig
    } catch (e: UninitializedPropertyAccessException) {
        return
    }
    if (!config.timing.autoHideWhenPaused) {
        // Both waits can suspend indefinitely; they end only when the flows match or the caller
        // cancels.
        _awaitPressPlayToStart.first { !it }
        _isPlaying.first { it }
    }
    delay(hudConfig.timing.autoHideDelayMs)
    // Re-checked after the delay, since any overlay may have opened while waiting.
    if (!_showEpisodeRail.value && !_showUpNextOverlay.value && !_awaitPressPlayToStart.value) {
        _showControls.value = false
        _inTopBar.value = false
        _showEpisodeRail.value = false
    }
}
