/*
 * When the exit confirmation flag is set, waits 100 ms and then requests focus on the settings
 * button, ignoring any failure.
 */
package app.home

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.delay

private suspend fun delayedDisconnect(
    settingsButtonFocusRequester: FocusRequester,
    showExitConfirmation: MutableState<Boolean>
) {
    if (!showExitConfirmation.value) return
    delay(100L)
    try { settingsButtonFocusRequester.requestFocus() } catch (_: Exception) {}
}
