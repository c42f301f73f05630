/*
 * Builds the last-watched row by hydrating each entry of every source list concurrently in the
 * given scope and keeping the non-null results. It then clears saved progress for each entry
 * reported as gone from the catalog. The combined list is returned sorted with SortComparator(9).
 */
package app.home

import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

internal class LastWatchedLoader(
    private val sourceLists: List<List<LastWatchedItem>>,
    private val viewModel2: HomeViewModel,
) {

    internal suspend fun load(scope: CoroutineScope): List<LastWatchedItem> {
        val accum = mutableListOf<LastWatchedItem>()
        val failedItems = java.util.concurrent.ConcurrentLinkedQueue<LastWatchedItem>()
        sourceLists.asIterable().forEach { iterator ->
            val source = buildList(iterator.count()) {
                for (r in iterator) {
                    add(scope.async { LastWatchedHydrator(r, viewModel2, failedItems).invoke() })
                }
            }
            // Lists are awaited one after another, so entries within a list run in parallel, but
            // the next list starts only after the previous one finishes. The failure queue is
            // therefore complete before progress is cleared.
            val row = source.awaitAll()
            val rows = row.filterNotNull()
            accum.addAll(rows)
        }
        for (stale in failedItems) {
            Log.i(
                "HomeViewModel",
                "LastWatched: dropping ${stale.contentType}/${stale.id} \u2014 no longer in the catalog"
            )
            viewModel2.watchProgressRepository.clearProgress(
                stale.contentType,
                stale.id,
                stale.tmdbId,
                stale.seasonNumber,
                stale.episodeNumber,
            )
        }
        return accum.sortedWith(SortComparator(9))
    }
}
