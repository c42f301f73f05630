/*
 * Acts as a focus listener. Each event whose state is focused launches one reloader coroutine in
 * scope, and the reloader type is picked by kind. Events without focus do nothing.
 */
package app.moviedetail

import androidx.compose.ui.focus.FocusState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import relocation.ViewRequester

/**
 * On focus gain, launches the reloader picked by [kind] in [scope].
 */
class ScopeLaunchAction(
    private val scope: CoroutineScope,
    private val viewModel: ViewRequester,
    private val kind: Int
) : (FocusState) -> Unit {
    /**
     * Kinds 0 to 2 each have their own reloader, and every other value goes to StopReloader. Each
     * focus gain starts a fresh coroutine without cancelling earlier ones.
     */
    override fun invoke(it: FocusState) {
        
        when (kind) {
            0 -> if (it.isFocused) scope.launch { StateReloader(viewModel).reload() }
            1 -> if (it.isFocused) scope.launch { PlaybackStateReloader(viewModel).reload() }
            2 -> if (it.isFocused) scope.launch { ResumeReloader(viewModel).reload() }
            else -> if (it.isFocused) scope.launch { StopReloader(viewModel).reload() }
        }
    }
}
