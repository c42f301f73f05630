package app.livetv

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.delay

/**
 * After a short delay, requests focus on [player] and clears [isPlayingState].
 *
 * No-ops when [isPlayingState] or [isVisibleState] is false, or when
 * [isProgramEditorialActive] is true.
 */
internal suspend fun playbackStop(
    player: FocusRequester,
    isPlayingState: MutableState<Boolean>,
    isVisibleState: MutableState<Boolean>,
    isProgramEditorialActive: Boolean) {
    if(!isPlayingState.value || !isVisibleState.value || isProgramEditorialActive) return

    delay(150L)

    // Restore focus for TV navigation.
    try {
        // If requestFocus throws, the exception is swallowed and isPlayingState is still cleared.
        player.requestFocus()
    } catch (e: Exception) {
        // Focus requester may not be attached yet.
    }
    isPlayingState.value = false
}
