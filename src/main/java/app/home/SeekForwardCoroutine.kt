package app.home

import androidx.compose.foundation.ScrollState

suspend fun seekForward(state: ScrollState) {
    var position = state.value
    var maxPosition = state.maxValue
    // Moves 120 ahead, capped at state.maxValue: 50 with cap 100 gives 100, 50 with cap 500 gives 170.
    var newPosition = position + 120
    if (newPosition <= maxPosition) {
        maxPosition = newPosition
    }
    state.scrollTo(maxPosition)
}
