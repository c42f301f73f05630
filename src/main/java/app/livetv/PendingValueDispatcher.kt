package app.livetv

import androidx.compose.runtime.MutableState

/**
 * Once no key is pending in [pendingKeyState], takes the value held in
 * [pendingValueState], clears it, resets [dispatchedState] and passes the
 * value to [callback].
 */
internal fun dispatchPendingValue(
    callback: (String) -> Unit,
    pendingKeyState: MutableState<String?>,
    pendingValueState: MutableState<String?>,
    dispatchedState: MutableState<Boolean>) {
    // Nothing happens while a key is pending or no value is held. The value is cleared before the
    // callback, so a re-entrant call cannot deliver it twice.
    if (pendingKeyState.value == null && pendingValueState.value != null) {
        val value = pendingValueState.value!!
        pendingValueState.value = null
        dispatchedState.value = false
        callback(value)
    }
}
