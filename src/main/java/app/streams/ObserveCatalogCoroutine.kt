/*
 * Force-reloads the 24/7 catalog on invalidation events; debounce collapses events less than 500
 * ms apart into one reload.
 */
package app.streams

import kotlinx.coroutines.flow.debounce

class ObserveCatalogCoroutine(
    private val viewModel: Streams247ViewModel
) {

    suspend fun invoke() {
        viewModel.catalogInvalidationBus
            .debounce(500L)
            .collect {
                viewModel.load247(forceReload = true)
            }
    }
}
