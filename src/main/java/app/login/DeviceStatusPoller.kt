package app.login

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope
import app.invoice.ItaliaUiState

/**
 * Suspend block that starts [awaitThenRetry] unless the observed state is already loading.
 */
class DeviceStatusPoller(
    private val state: MutableState<ItaliaUiState>,
    private val scrollState: ScrollState,
    private val retryAction: FocusRequester
) : suspend (CoroutineScope) -> Unit {
    /**
     * When the observed state reports loading, this returns without calling awaitThenRetry.
     * Otherwise the retry runs inside this call.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        // Already loading, do not proceed
        if (state.value.isLoading) {
            return
        }

        awaitThenRetry(scrollState, retryAction)
    }
}
