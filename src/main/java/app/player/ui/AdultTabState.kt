package app.player.ui

import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Whether the navigation bar hides its 18+ tab (navigationBar collects it; right from Sports Events
 * then skips the hidden tab). Shown until something hides it.
 */
object AdultTabState {
    val hidden: MutableStateFlow<Boolean> = MutableStateFlow(false)
}
