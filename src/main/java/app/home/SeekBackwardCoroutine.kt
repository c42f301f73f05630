/*
 * Scrolls 120 back, clamped at 0: position 50 gives 0, position 300 gives 180.
 */
package app.home

import androidx.compose.foundation.ScrollState

suspend fun seekBackward(state: ScrollState) {
    val position = state.value
    val newPosition = position - 120
    val minPosition = 0
    val target = if (newPosition >= minPosition) newPosition else minPosition
    state.scrollTo(target)
}
