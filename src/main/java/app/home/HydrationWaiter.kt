/*
 * Suspends while it collects the repository's hydrationGate through MappedFlow into a
 * ViewModelCollector bound to the view model.
 */
package app.home

import kotlinx.coroutines.CoroutineScope

class HydrationWaiter(private val viewModel: HomeViewModel) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val hydrationGate = viewModel.repository.hydrationGate
        ads.flow.Z_2.i(MappedFlow(hydrationGate, 1))
            .collect(ads.flow.N_2(ViewModelCollector(viewModel, 3), 3))
    }
}
