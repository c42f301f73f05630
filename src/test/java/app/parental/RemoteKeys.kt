package app.parental

import android.os.SystemClock
import android.view.KeyEvent
import org.robolectric.shadows.ShadowDialog

/**
 * Test support (not a test): remote keys pressed in the open dialog's window, where a TV delivers
 * them while a dialog has the focus; [settle] runs after each key.
 */
object RemoteKeys {
    fun press(code: Int, settle: () -> Unit) {
        val dialog = checkNotNull(ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }) { "no dialog is open" }
        val now = SystemClock.uptimeMillis()
        dialog.dispatchKeyEvent(KeyEvent(now, now, KeyEvent.ACTION_DOWN, code, 0))
        dialog.dispatchKeyEvent(KeyEvent(now, now, KeyEvent.ACTION_UP, code, 0))
        settle()
    }

    /** A PIN on the D-pad dialog from 0000: each digit by up (or down past 9), right to the next, OK. */
    fun enterPin(pin: String, settle: () -> Unit) {
        pin.forEachIndexed { index, digit ->
            val d = digit - '0'
            if (d <= 5) repeat(d) { press(KeyEvent.KEYCODE_DPAD_UP, settle) } else repeat(10 - d) { press(KeyEvent.KEYCODE_DPAD_DOWN, settle) }
            if (index < pin.lastIndex) press(KeyEvent.KEYCODE_DPAD_RIGHT, settle)
        }
        press(KeyEvent.KEYCODE_DPAD_CENTER, settle)
    }
}
