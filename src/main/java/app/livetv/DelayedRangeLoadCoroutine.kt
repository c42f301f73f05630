/*
 * Passes watch-history updates to StateFlowCollector mode 0. Debouncing means a burst of updates
 * less than 300 ms apart yields only its last value.
 */
package app.livetv

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.debounce

class DelayedRangeLoadCoroutine(
    private val viewModel: LiveTvViewModel
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.channelWatchHistoryManager.updates
            .debounce(300L)
            .collect(StateFlowCollector(viewModel, 0))
    }
}
