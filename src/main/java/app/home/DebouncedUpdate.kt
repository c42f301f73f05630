/*
 * Loads hero details for the focused item after a 150 ms pause, provided the
 * showHeroDetailsIfFocusedStill flag is set and something is focused. The focused item is read
 * again after the pause, so the load uses whatever is focused then, or is skipped if focus has
 * cleared.
 */
package app.home

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

class DebouncedUpdate(
    private val showHeroDetailsIfFocusedStill: MutableState<Boolean>,
    private val focusedItem: MutableState<FocusedItem?>,
    private val viewModel: HomeViewModel
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (!showHeroDetailsIfFocusedStill.value) {
            return
        }
        if (focusedItem.value == null) {
            return
        }
        // Short pause so that quick focus moves do not each trigger a load
        delay(150L)
        val value = focusedItem.value
        if (value != null) {
            viewModel.loadHeroDetails(value.id, value.type)
        }
    }
}
