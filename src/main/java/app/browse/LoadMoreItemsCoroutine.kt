/*
 * Appends one page of streams to the browse results while skipping titles already shown, and
 * records paging or failure data on the view model.
 */
package app.browse

import android.util.Log
import kotlinx.coroutines.flow.update

suspend fun loadMoreItems(state: BrowseViewModel, resultsVersion: PlaybackSource, id: Int, page: Int) {
    val streamsResult = state.fetchStreams(resultsVersion, id)
    // Drop the page if the results changed while it was loading
    if (state.mutableState.value.resultsVersion != page) {
        return
    }
    (streamsResult.getOrNull() as? Streams)?.let { result ->
        val currentTitles = state.mutableState.value.resultTitles
        val existingIds = currentTitles.mapTo(java.util.HashSet()) { it.id }
        // add returns false for ids already present, so repeats are dropped both against current
        // titles and within the new page.
        val newTitles = result.items.filter { existingIds.add(it.id) }
        val allTitles = currentTitles + newTitles
        // A count of 0 sets Integer.MAX_VALUE; otherwise nextOffset 40 with id 20 gives 60.
        state.retryCount = if (result.count == 0) Integer.MAX_VALUE else result.nextOffset + id
        // resultTotal never drops below the titles held, e.g. total 50 with 55 titles gives 55.
        state.mutableState.update { it.copy(isLoadingMore = false, resultTitles = allTitles, resultTotal = maxOf(result.total, allTitles.size)) }
    }
    streamsResult.exceptionOrNull()?.let { error ->
        Log.w(state.logTag, "load more failed offset=$id", error)
        // On failure only isLoadingMore is reset, so titles already loaded stay.
        state.resumePosition = System.currentTimeMillis()
        state.mutableState.update { it.copy(isLoadingMore = false) }
    }
}
