/*
 * Passes catalog invalidation events to StateFlowCollector mode 1, keeping only the last of any
 * events spaced under 500 ms apart.
 */
package app.livetv

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.debounce

class DelayedRefreshCoroutine(
    private val viewModel: LiveTvViewModel
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.catalogInvalidationBus.flow
            .debounce(500L)
            .collect(StateFlowCollector(viewModel, 1))
    }
}
