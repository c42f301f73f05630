package app.home

import n.I0_2

suspend fun seekBackward(state: I0_2) {
    val duration = state.a.d()
    val newPosition = duration - 120
    val minPosition = 0
    // Clamps at zero: 80 gives 0, and 300 gives 180.
    val target = if (newPosition >= minPosition) newPosition else minPosition
    state.f(target)
}
