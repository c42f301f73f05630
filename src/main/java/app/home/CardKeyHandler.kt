package app.home

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

/**
 * Key handler of a card (an R8-merged lambda class; [kind] was its variant id). On release of
 * DirectionCenter or Enter it passes [arg] to [action] and consumes the event, as the card's click
 * handler does; every other event passes on. DetailScreenComponents builds it as
 * `CardKeyHandler(onActorClick, 2, cast)` for the cast row.
 */
class CardKeyHandler<T>(private val action: (T) -> Unit, private val kind: Int, private val arg: T) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        if (event.type == KeyEventType.KeyUp && (event.key == Key.DirectionCenter || event.key == Key.Enter)) {
            action(arg)
            return true
        }
        return false
    }
}
