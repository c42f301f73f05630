/*
 * Refreshes the series tab on each emission derived from catalog invalidation changes.
 */
package app.series

import ads.flow.Z_2

class TimeoutJob(
    private val owner: SeriesViewModel,
) {
    suspend fun run() {
        val timeoutFlow = Z_2.h(owner.catalogInvalidationBus.changes, 5000L)
        timeoutFlow.collect { owner.refreshSeriesTabFromRepository() }
    }
}
