/*
 * Handles player key events in one of three modes, returning true when an event is consumed. Mode
 * 0 sets the shared active flag, modes 1 and 2 clear it, and each mode may call onDismiss. An
 * instance can therefore react to changes made by another instance that holds the same
 * MutableState.
 */
package app.player.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

internal class KeyPressHandler(
    private val onDismiss: () -> Unit,
    private val active: MutableState<Boolean>,
    private val mode: Int,
) : Function1<KeyEvent, Boolean> {
    // The mode selects which of the three key handlers this instance runs.
    override fun invoke(event: KeyEvent): Boolean =
        when (mode) {
            0 -> activateOrDismiss(event)
            1 -> dismissOnRelease(event)
            else -> dismissOrDeactivate(event)
        }

    private fun activateOrDismiss(keyEvent: KeyEvent): Boolean {
        // Acts only while inactive and only on key release. Here g, i and o activate, l, q and p
        // dismiss, and any other key stays unconsumed.
        if (!active.value) {
            if (keyEvent.type == KeyEventType.KeyUp) {
                val key = keyEvent.key
                if (key != Key.g &&
                    key != Key.i &&
                    key != Key.o
                ) {
                    if (key == Key.l ||
                        key == Key.q ||
                        key == Key.p
                    ) {
                        onDismiss()
                        return true
                    }
                    return false
                }
                active.value = true
                return true
            }
            return false
        }
        return false
    }

    private fun dismissOnRelease(keyEvent: KeyEvent): Boolean {
        // Reacts to releasing g or i whatever the flag holds, clearing it before onDismiss runs.
        if (keyEvent.type != KeyEventType.KeyUp) {
            return false
        }
        val key = keyEvent.key
        if (key == Key.g ||
            key == Key.i
        ) {
            active.value = false
            onDismiss()
            return true
        }
        return false
    }

    private fun dismissOrDeactivate(keyEvent: KeyEvent): Boolean {
        // Pressing b dismisses on key down, whatever the flag holds.
        if (keyEvent.type == KeyEventType.KeyDown && keyEvent.key == Key.b) {
            onDismiss()
            return true
        }
        if (keyEvent.type == KeyEventType.KeyUp &&
            (keyEvent.key == Key.g ||
                keyEvent.key == Key.i ||
                keyEvent.key == Key.o)
        ) {
            // Releasing g, i or o is consumed only when it actually clears an active flag.
            if (active.value) {
                active.value = false
                return true
            }
            return false
        }
        return false
    }
}
