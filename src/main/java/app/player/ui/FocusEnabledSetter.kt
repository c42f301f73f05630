package app.player.ui

import androidx.compose.ui.focus.FocusProperties

// Applies a fixed canFocus value inside Modifier.focusProperties
class FocusEnabledSetter(
    private val focused: Boolean
) : (FocusProperties) -> Unit {
    /**
     * Sets the same value on every call; false makes the node unfocusable.
     */
    override fun invoke(scope: FocusProperties) {
        with(scope) {
            canFocus = focused
        }
    }
}
