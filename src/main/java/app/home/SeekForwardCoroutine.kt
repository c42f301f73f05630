package app.home

import n.I0_2

suspend fun seekForward(state: I0_2) {
    var duration = state.a.d()
    var maxDuration = state.d.d()
    // Moves 120 ahead, capped at state.d: 50 with cap 100 gives 100, 50 with cap 500 gives 170.
    var newPosition = duration + 120
    if (newPosition <= maxDuration) {
        maxDuration = newPosition
    }
    state.f(maxDuration)
}
