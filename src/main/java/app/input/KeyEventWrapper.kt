/*
 * Wraps a KeyEvent so equality and hashing delegate to it; two wrappers match exactly when their
 * events are equal.
 */
package app.input

import android.view.KeyEvent

class KeyEventWrapper(val keyEvent: KeyEvent) {

    override fun equals(other: Any?): Boolean {
        return other is KeyEventWrapper && keyEvent == other.keyEvent
    }

    override fun hashCode(): Int {
        return keyEvent.hashCode()
    }

    override fun toString(): String {
        return "KeyEvent(nativeKeyEvent=$keyEvent)"
    }
}
