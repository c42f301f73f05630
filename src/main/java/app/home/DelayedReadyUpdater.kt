/*
 * Waits for one frame, starts the home content load if it is needed, then sets readyState to true
 * 500 ms later.
 */
package app.home

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.withFrameNanos
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

suspend fun updateDelayedReady(
    viewModel: HomeViewModel,
    readyState: MutableState<Boolean>,
) {
    // Let the first frame render before starting the load.
    withFrameNanos { }
    // Skips the launch while a hero job is still active or rails already exist, so repeat calls
    // don't start a second load.
    if ((viewModel.heroJob?.isActive != true) && viewModel.railsState.value.isEmpty()) {
        viewModel.heroJob = viewModel.viewModelScope.launch { viewModel.runHomeContentAfterFirstFrame() }
    }
    delay(500L)
    readyState.value = true
}
