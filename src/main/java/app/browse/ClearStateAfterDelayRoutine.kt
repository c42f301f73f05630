package app.browse

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import app.home.ContinueWatchingItem

/**
 * Waits (longer while [event] is set), clears [event] unless it was set and has been cleared meanwhile,
 * then requests focus.
 */
class ClearStateAfterDelayRoutine(private val focusRequester: FocusRequester, private val event: MutableState<ContinueWatchingItem?>) {
    suspend fun run() {
        // This is read before the delay. The wait is 1,500 ms with an event and 200 ms without.
        val showPrompt = event.value != null
        kotlinx.coroutines.delay(timeMillis = if (showPrompt) 1_500L else 200L)
        // If the event was cleared during the wait, neither the clear nor the focus request
        // happens.
        if (showPrompt && event.value == null) {
            return
        }
        event.value = null
        try {
            focusRequester.requestFocus()
        } catch (e: Exception) {
        }
    }
}
