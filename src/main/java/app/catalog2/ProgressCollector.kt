package app.catalog2

import app.browse.StateCollector
import ads.flow.Z_2

internal class ProgressCollector(
    private val viewModel: SearchViewModel
) {
    /**
     * Starts watch tracking and refreshes VOD progress before collecting progress change events.
     */
    suspend fun run() {
        viewModel.watchedManager.start()
        viewModel.refreshVodProgress()
        Z_2.m(viewModel.watchProgressRepository.progressChanged)
            .a(StateCollector(viewModel, 5))
    }
}
