/*
 * Keyboard action callback that calls a() on the optional controller, tries to move focus down and
 * sets focusState to false. Only when the move fails does it call b() on the requester, ignoring
 * any Exception.
 */
package app.player.ui

import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.SoftwareKeyboardController

internal class KeyboardActionsHandler(
    private val onClose: SoftwareKeyboardController?,
    private val focusManager: FocusManager,
    private val onSubmit: FocusRequester,
    private val focusState: MutableState<Boolean?>,
) : Function1<KeyboardActionScope, Unit> {
    override fun invoke(scope: KeyboardActionScope) {
        onClose?.a()
        val moved = focusManager.moveFocus(FocusDirection.Down)
        // Set to false whether or not the move succeeded.
        focusState.value = false
        // Fall back to the requester when focus could not move on.
        if (!moved) {
            try {
                onSubmit.b()
            } catch (e: Exception) {
            }
        }
    }
}
