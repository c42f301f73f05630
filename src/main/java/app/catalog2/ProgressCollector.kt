/*
 * Loads watched state and VOD progress once, then reloads both on each progressChanged emission.
 */
package app.catalog2

import kotlinx.coroutines.flow.conflate

internal class ProgressCollector(
    private val viewModel: SearchViewModel
) {
    suspend fun run() {
        viewModel.watchedManager.loadWatched()
        viewModel.refreshVodProgress()
        // Conflate keeps only the latest change while a reload is still running.
        viewModel.watchProgressRepository.progressChanged.conflate()
            .collect { viewModel.watchedManager.loadWatched(); viewModel.refreshVodProgress() }
    }
}
