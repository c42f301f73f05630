/*
 * Hides a visible hint after 1.5 seconds and returns at once if the hint is already hidden.
 */
package app.player.ui

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

suspend fun hideHintCoroutine(
    visibleState: MutableState<Boolean>
) {
    if (!visibleState.value) return
    delay(1500L)
    visibleState.value = false
}
