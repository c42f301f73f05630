/*
 * Turns Enter or D-pad Center presses into either a long-press action or a click. A shared flag
 * makes sure one hold fires only one of them.
 */
package app.moviedetail

import android.view.KeyEvent
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.KeyEvent as KeyEventWrapper

// ── Key press handler: long press of Enter/Center triggers onDelete, a short press triggers onClick ──
fun handleKeyPress(
    event: KeyEventWrapper, longPressActive: MutableState<Boolean>, onDelete: () -> Unit, onClick: () -> Unit
): Boolean {
    // Fires only on the down event whose repeatCount is exactly 15, the sixteenth down of a held
    // key. The flag stops it firing twice.
    if (event.nativeKeyEvent.action == KeyEvent.ACTION_DOWN &&
        (event.nativeKeyEvent.keyCode == KeyEvent.KEYCODE_ENTER || event.nativeKeyEvent.keyCode == KeyEvent.KEYCODE_DPAD_CENTER) &&
        event.nativeKeyEvent.repeatCount == 15 && !longPressActive.value) {
        longPressActive.value = true
        onDelete()
        return true
    } else if (event.nativeKeyEvent.action == KeyEvent.ACTION_UP &&
        (event.nativeKeyEvent.keyCode == KeyEvent.KEYCODE_ENTER || event.nativeKeyEvent.keyCode == KeyEvent.KEYCODE_DPAD_CENTER)) {
        // A release that ends a long press only resets the flag, so no click follows the delete.
        if (!longPressActive.value) {
            onClick()
        }
        longPressActive.value = false
        return true
    }
    // Other keys and the earlier repeat downs of Enter return false, so they are not consumed.
    return false
}
