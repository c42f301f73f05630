/*
 * Refreshes the home screen in the background without a loading state. It fetches the epoch on the
 * IO dispatcher and stops when there is none or when it equals lastQuery. Otherwise it loads meta
 * and rails on IO, then writes tags and rails into mutableState separately through compare-and-set
 * loops. A field is replaced only when its content differs.
 */
package app.browse

import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class QuietHomeRefreshCoroutine(private val viewModel: BrowseViewModel) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val browseViewModel: BrowseViewModel = viewModel
        val epoch: String? = withContext(Dispatchers.IO, FetchEpochCoroutine(browseViewModel))
        // A null epoch means the fetch failed, and a matching one means this epoch is already
        // loaded; either way nothing more is fetched.
        if (epoch == null || epoch == browseViewModel.lastQuery) {
            return
        }
        val loaded = withContext(Dispatchers.IO, HomeLoadCoroutine(browseViewModel))
        val meta = loaded.first
        val railsResult = loaded.second
        val tagsResult = meta.first
        tagsResult.onSuccess { list ->
            val loadedEpoch = meta.second
            // The epoch from the meta response wins when present, with the one just fetched as the
            // fallback.
            browseViewModel.lastQuery = loadedEpoch ?: epoch
            // If another writer changes the state between the read and the write, compareAndSet
            // fails and the loop retries against the newer value.
            do {
                val stateFlow = browseViewModel.mutableState
                val previous = stateFlow.value
                var next = previous
                // Tags are compared by their joined text form rather than by list equality, so
                // only a change in that text replaces them.
                if (next.tags.joinToString("|", transform = BrowseLambda(3)) !=
                    list.joinToString("|", transform = BrowseLambda(3))
                ) {
                    next = BrowseUiState.copy(
                        next,
                        null, null, null,
                        false, false, false, null,
                        null, null, list,
                        null, null, null, 0,
                        null, 0, 64951
                    )
                }
            } while (!stateFlow.compareAndSet(previous, next))
        }
        // A tags failure is only logged, and the rails below are still applied.
        val error = tagsResult.exceptionOrNull()
        if (error != null) {
            Log.w(browseViewModel.logTag, "quiet home refresh failed", error)
        }
        // Rails are applied whenever their own load succeeded, whatever the tags result was.
        railsResult.onSuccess { rails ->
            val stateFlow = browseViewModel.mutableState
            do {
                val previous = stateFlow.value
                var next = previous
                // Order matters: the same rails in a different order count as a change.
                if (previous.homeRails != rails) {
                    next = BrowseUiState.copy(
                        next, null, null, null, false, false, false, null, null, rails,
                        null, null, null, null, 0, null, 0, 65279
                    )
                }
            } while (!stateFlow.compareAndSet(previous, next))
        }
    }
}
