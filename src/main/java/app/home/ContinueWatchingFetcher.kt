/*
 * Builds a NowNextBatchTask from the history map and the view model's epgNowNextFetcher, runs its
 * fetch inside a coroutine scope and returns its result.
 */
package app.home

import app.epg.NowNextBatchTask
import kotlinx.coroutines.coroutineScope

internal class ContinueWatchingFetcher(
    private val vm: HomeViewModel,
    private val history: LinkedHashMap<String, String>,
) {
    suspend fun fetch() =
        coroutineScope {
            NowNextBatchTask(
                history,
                vm.epgNowNextFetcher,
            ).fetch()
        }
}
