package app.home

import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.transformLatest

internal class HydrationCollector(
    private val vm: HomeViewModel,
) {
    suspend fun run() {
        // The gate is open once the profile's saves are hydrated (not active). The first open value starts the progressChanged subscription. Later true values are
        // suppressed by distinctUntilChanged, so it is not restarted.
        vm.playbackSavesSyncCoordinator.hydrationGate
            .map { !it.isActive }
            .filter { it }
            .distinctUntilChanged()
            .transformLatest { emitAll(vm.watchProgressRepository.progressChanged) }
            .collectLatest {
                ProgressChangedCollector(vm).collect()
            }
    }
}
