/*
 * Sends each progress change to a StateCollector bound to the view model; collect never returns
 * normally.
 */
package app.moviedetail

import app.browse.StateCollector

internal class ProgressCollector(private val viewModel: MovieDetailViewModel) {
    suspend fun collect(): Nothing {
        viewModel.watchProgressRepository.progressChanged.collect(StateCollector(viewModel, 4))
    }
}
