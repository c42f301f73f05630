/*
 * With no target set, a waiting value reaches the callback once: the pending value is cleared and
 * selection reset before the call.
 */
package app.home

import androidx.compose.runtime.MutableState

/**
 * Dispatches the pending value while no target is set.
 */
fun PendingValueDispatcher(
        target: String?,
        pendingValue: MutableState<String?>,
        selectedState: MutableState<Boolean>,
        callback: (String) -> Unit
) {
    if (target == null && pendingValue.value != null) {
        val value = pendingValue.value!!
        pendingValue.value = null
        selectedState.value = false
        callback(value)
    }
}
