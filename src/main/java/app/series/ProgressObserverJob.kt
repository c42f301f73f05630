/*
 * Refreshes series progress immediately, then again on each emission of the flow built from
 * progress changes.
 */
package app.series

import ads.flow.Z_2

class ProgressObserverJob(
    private val owner: SeriesViewModel,
) {
    suspend fun run() {
        owner.refreshSeriesProgress()
        val flowOfChanges = Z_2.m(owner.watchProgressRepository.getProgressChanged())
        flowOfChanges.collect { owner.refreshSeriesProgress() }
    }
}
