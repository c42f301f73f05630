package app.browse

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.type

/**
 * Compose key members Java cannot name (value-class names), as KeyToggleHandler reads them: the
 * keys as Key values (longs) and an event's KeyEventType as an int (KeyUp 1, KeyDown 2, else 0).
 */
object ComposeKeys {
    @JvmField val Menu: Long = Key.Menu.keyCode
    @JvmField val DirectionCenter: Long = Key.DirectionCenter.keyCode
    @JvmField val Enter: Long = Key.Enter.keyCode

    @JvmStatic
    fun type(event: android.view.KeyEvent): Int = when (KeyEvent(event).type) {
        KeyEventType.KeyUp -> 1
        KeyEventType.KeyDown -> 2
        else -> 0
    }
}
