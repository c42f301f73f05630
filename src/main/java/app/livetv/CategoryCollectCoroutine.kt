/*
 * Watches the favorites flow for as long as its coroutine runs. collectLatest cancels an
 * unfinished MyChannelsObserver call whenever a newer list arrives.
 */
package app.livetv

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest

class CategoryCollectCoroutine(
    private val viewModel: LiveTvViewModel
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.favoritesManager.favoritesFlow.collectLatest(MyChannelsObserver(viewModel))
    }
}
