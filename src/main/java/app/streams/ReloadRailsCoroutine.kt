/*
 * Rebuilds the recently watched list in railLoadState from local 24/7 watch history, keeping only
 * channels already loaded into channelsByCategory. Any exception is logged and leaves
 * railLoadState unchanged.
 */
package app.streams

import app.logging.LogHelper
import favorites.ContentType

class ReloadRailsCoroutine(
    private val viewModel: Streams247ViewModel
) {

    suspend fun invoke() {
        try {
            // A failed local reload returns early, so railLoadState is not recomputed.
            viewModel.channelWatchHistoryManager.reloadFromLocal()
        } catch (e: Exception) {
            LogHelper.logError("refreshRecentlyWatched failed: ", e.message, "Streams247ViewModel")
            return
        }
        try {
        val watches = viewModel.channelWatchHistoryManager.getRecentWatches(
            ContentType.STREAM_247,
            20
        )
        // A history whose ids are all blank clears the list.
        if (watches.map { it.channelId.trim() }.filter { it.isNotEmpty() }.isEmpty()) {
            viewModel.railLoadState.value = emptyList()
            return
        }
        // If a stream id appears in several categories, the last one wins.
        val channelById = viewModel.channelsByCategory.value.values.flatten().associateBy { it.streamId }
        val seen = HashSet<String>()
        // Trimmed ids are deduplicated in first-seen order and unknown ids are dropped. For
        // example, watches a, ' a', b with only a loaded give [a].
        val ordered = watches.mapNotNull { entry ->
            val id = entry.channelId.trim()
            if (id.isEmpty() || !seen.add(id)) return@mapNotNull null
            channelById[id]
        }
        viewModel.railLoadState.value = viewModel.contentRepository.filterContentFaultLiveChannels(ordered)
    } catch (e: Exception) {
        LogHelper.logError("refreshRecentlyWatched failed: ", e.message, "Streams247ViewModel")
    }
    }
}
