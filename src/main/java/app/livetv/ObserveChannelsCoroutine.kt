/*
 * Collects watch-history updates into ReloadOnChangeObserver. collectLatest cancels an unfinished
 * observer call when a newer update arrives.
 */
package app.livetv

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest

class ObserveChannelsCoroutine(
    private val viewModel: LiveTvViewModel
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.channelWatchHistoryManager.updates.collectLatest(ReloadOnChangeObserver(viewModel))
    }
}
