/*
 * On each watch-history change, refreshes the recently watched list, then reloads the hero ad, in
 * that order.
 */
package app.streams

class ObserveHeroAdCoroutine(
    private val viewModel: Streams247ViewModel
) {

    suspend fun invoke() {
        viewModel.channelWatchHistoryManager.changeFlow.collect {
            viewModel.refreshRecentlyWatched()
            viewModel.loadHeroAd()
        }
    }
}
