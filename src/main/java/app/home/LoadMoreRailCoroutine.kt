/*
 * Loads the next chunk of a rail by URL and appends its items at the rail's index, or resets that
 * rail when the chunk is empty. The index is removed from shownRailIndexes on every path.
 */
package app.home

import android.util.Log

internal suspend fun HomeViewModel.loadMoreRail(
    railUrl: String,
    rail: CategoryRail,
    index: Int,
    chunk: Int
) {
    try {
        // On failure the error is logged and getOrNull yields null, so nothing is appended or
        // reset.
        contentRepository.getVodRailItemsByUrl(railUrl).onFailure { e ->
            Log.e("HomeViewModel", "Error loading more for ${rail.categoryName}", e)
        }.getOrNull()?.let { data ->
            val newItems = data.itemList()
            if (newItems.isNotEmpty()) {
                val finishedChunk = data.chunk.toIntOrNull() ?: chunk
                val total = data.totalChunks.toIntOrNull() ?: rail.totalChunks
                // More chunks remain while finishedChunk < total: chunk 3 of 5 keeps loading, and
                // 5 of 5 stops.
                appendRailChunk(index, newItems, finishedChunk < total, finishedChunk, total)
            } else {
                resetRailItem(index)
            }
        }
    } catch (e: Exception) {
        Log.e("HomeViewModel", "Error loading more for ${rail.categoryName}", e)
    } finally {
        shownRailIndexes.remove(index)
    }
}
