package app.login

import androidx.compose.foundation.ScrollState as I0_2
import androidx.compose.runtime.MutableState as d0_2
import androidx.compose.ui.focus.FocusRequester as o_2
import kotlinx.coroutines.CoroutineScope as B_2
import app.invoice.ItaliaUiState

/**
 * Suspend block that starts [awaitThenRetry] unless the observed state is already loading.
 */
class DeviceStatusPoller(
    private val state: d0_2<ItaliaUiState>,
    private val repository: I0_2,
    private val onResult: o_2
) : suspend (B_2) -> Unit {
    /**
     * When the observed state reports loading, this returns without calling awaitThenRetry.
     * Otherwise the retry runs inside this call.
     */
    override suspend fun invoke(scope: B_2) {
        // Already loading, do not proceed
        if (state.value.isLoading) {
            return
        }

        awaitThenRetry(repository, onResult)
    }
}
