/*
 * Clears the pending and selected states. A foreground, connected live or 24/7 channel takes an
 * early return, and every other case falls through to the same two assignments.
 */
package app.home

import androidx.compose.runtime.MutableState

/**
 * Clears the pending and selected states.
 */
fun LiveStreamReset(
        isForeground: Boolean,
        isConnected: Boolean,
        channelState: MutableState<FocusedItem?>,
        pendingState: MutableState<Any?>,
        selectedState: MutableState<Any?>
) {
    if (isForeground && isConnected && channelState.value != null) {
        // Live and 24/7 channels get the same reset
        val type = channelState.value!!.type
        if (type == "live" || type == "247") {
            pendingState.value = null
            selectedState.value = null
            return
        }
    }
    pendingState.value = null
    selectedState.value = null
}
