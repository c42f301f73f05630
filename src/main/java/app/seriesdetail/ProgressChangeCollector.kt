/*
 * Calls refreshSeriesProgress on every emission of the progress-changed flow, suspending until
 * that flow ends or the scope is cancelled.
 */
package app.seriesdetail

import kotlinx.coroutines.CoroutineScope

class ProgressChangeCollector(
    private val viewModel: SeriesDetailViewModel,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.watchProgressRepository.getProgressChanged().collect {
            viewModel.refreshSeriesProgress()
        }
    }
}
