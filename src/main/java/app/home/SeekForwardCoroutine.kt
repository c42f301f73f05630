package app.home

import androidx.compose.foundation.ScrollState

suspend fun seekForward(state: ScrollState) {
    var duration = state.value
    var maxDuration = state.maxValue
    // Moves 120 ahead, capped at state.d: 50 with cap 100 gives 100, 50 with cap 500 gives 170.
    var newPosition = duration + 120
    if (newPosition <= maxDuration) {
        maxDuration = newPosition
    }
    state.scrollTo(maxDuration)
}
