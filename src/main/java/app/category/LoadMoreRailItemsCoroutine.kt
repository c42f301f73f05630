/*
 * Fetches the next chunk of one rail from its URL and appends the items to that rail. Chunk
 * numbers come from the response when present, otherwise from the caller and the rail. The rail
 * index is cleared from the in-flight set whatever the outcome.
 */
package app.category

import android.util.Log

internal suspend fun MoviesViewModel.loadMoreRailItemsCoroutine(
        url: String,
        rail: CategoryRail,
        railIndex: Int,
        nextChunkIndex: Int
    ) {
        try {
            val result = contentRepository.getVodRailItemsByUrl(url)
            result.onSuccess { data ->
                val items = data.itemList()
                if (items.isNotEmpty()) {
                    // Unparsable or missing chunk fields fall back; for example, chunk "2" with
                    // totalChunks "5" gives hasMoreChunks true.
                    val loadedChunkIndex = data.chunk?.toIntOrNull() ?: nextChunkIndex
                    val totalChunks = data.totalChunks?.toIntOrNull() ?: rail.totalChunks
                    appendRailPage(
                        railIndex = railIndex,
                        moreItems = items,
                        hasMoreChunks = loadedChunkIndex < totalChunks,
                        chunk = loadedChunkIndex,
                        totalChunks = totalChunks
                    )
                } else {
                    // An empty page resets the rail instead of appending.
                    resetRail(railIndex)
                }
            }.onFailure { e ->
                Log.e("MoviesViewModel", "Error loading more for ${rail.categoryName}", e)
            }
        } catch (e: Exception) {
            Log.e("MoviesViewModel", "Error loading more for ${rail.categoryName}", e)
        } finally {
            // Runs on success, failure and exception, so the rail is never left marked in flight.
            railRequestsInFlight.remove(railIndex)
        }
    }
