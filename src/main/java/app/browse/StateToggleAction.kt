package app.browse

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusState

/**
 * Focus-change callback: stores whether the element is focused and runs
 * [onSuccess] whenever it is focused.
 */
class StateToggleAction(
    private val onSuccess: () -> Unit,
    private val enabledState: MutableState<Boolean>,
    // Index of the call site; every site behaves the same.
    private val kind: Int,
) : (FocusState) -> Unit {
    override fun invoke(focusState: FocusState) {
        // Written on every focus change, so losing focus resets the state to false.
        enabledState.value = focusState.isFocused
        // Runs only when focus is gained, never on loss.
        if (focusState.isFocused) onSuccess()
    }
}
