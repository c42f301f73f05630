package app.home

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

// Back released: sets the state to false and consumes the event.
@Composable
private fun keyEventHandler(onConnectPressed: MutableState<Boolean>): (KeyEvent) -> Boolean = { keyEvent ->
    if (keyEvent.key == Key.Back && keyEvent.type == KeyEventType.KeyUp) {
        // Only the release of Back is consumed; key down returns false and passes on.
        onConnectPressed.value = false
        true
    } else {
        false
    }
}

// Confirm key released: stores newValue in the state and consumes the event.
private fun confirmKeyHandler(state: MutableState<Boolean>, newValue: Boolean): (KeyEvent) -> Boolean = { keyEvent ->
    if (keyEvent.type == KeyEventType.KeyUp &&
        (keyEvent.key == Key.DirectionCenter || keyEvent.key == Key.Enter)
    ) {
        // DirectionCenter covers D-pad select and Enter covers keyboards; both act on release
        // only.
        state.value = newValue
        true
    } else {
        false
    }
}

/**
 * Mirrors the node's focus into the state on every focus change.
 */
private fun focusStateHandler(isFocused: MutableState<Boolean>): (FocusState) -> Unit = { focusState ->
    isFocused.value = focusState.isFocused
}
