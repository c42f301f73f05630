/*
 * Calls owner.refresh for each progressChanged emission; conflate skips values that arrive during
 * a refresh, keeping only the latest.
 */
package app.browse

import kotlinx.coroutines.flow.conflate

/**
 * Refreshes [owner] whenever watch progress changes.
 */
internal class ProgressObserver(
    private val owner: BrowseViewModel,
) {
    suspend operator fun invoke(scope: kotlinx.coroutines.CoroutineScope) {
        val flow = owner.watchProgressRepo.progressChanged
        val kotlinFlow = flow.conflate()
        kotlinFlow.collect { owner.refresh() }
    }
}
