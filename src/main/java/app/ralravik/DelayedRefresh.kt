/*
 * Collects catalog invalidations debounced by 500 ms and clears the loaded sport events state for
 * each positive value.
 */
package app.ralravik

import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.flow.debounce

@OptIn(FlowPreview::class)
suspend fun bindSportEventsRefreshOnCatalogInvalidation(viewModel: RalraVikViewModel) {
    viewModel.catalogInvalidationBus.invalidations
        .debounce(500)
        .collect { at ->
            if (at <= 0L) return@collect
            // Values of zero or below are ignored, so only positive invalidations reset the state.
            viewModel.sportEventsLoadedState.value = null
        }
}
