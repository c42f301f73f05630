/*
 * Waits 100 ms, calls prefetchNearIndex for the last visible index, then, when prefetchRange is
 * non-empty, raises prefetchedUpTo to one past its end and launches loadPrefetchRange with the
 * current token.
 */
package app.livetv

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class RefreshAfterDelayJob(
    private val viewModel: LiveTvViewModel
) {
    suspend fun execute() {
        delay(100)
        viewModel.prefetchNearIndex(viewModel.lastVisibleIndex)
        val token = viewModel.prefetchToken
        val prefetchRange = viewModel.prefetchRange
        if (!prefetchRange.isEmpty()) {
            viewModel.prefetchedUpTo = maxOf(viewModel.prefetchedUpTo, prefetchRange.last + 1)
            viewModel.viewModelScope.launch {
                viewModel.loadPrefetchRange(token, prefetchRange)
            }
        }
    }
}
