/*
 * Fetches the first chunk of one category rail from its chunk-1 URL, maps its entries to series
 * items and passes them to updateRailChunk with paging details. Failures in the result are logged
 * and reported, and thrown exceptions are logged.
 */
package app.series

import android.util.Log

private suspend fun loadRailItemsJob(
    spec: CategoryRail,
    railIndex: Int
) {
    try {
        val result = contentRepository.getVodRailItemsByUrl(spec.chunk1Url)

        result.onSuccess { chunkResponse ->
            val currentChunk = chunkResponse.chunk.toIntOrNull() ?: 1
            val totalChunks = chunkResponse.totalChunks.toIntOrNull() ?: 1
            val items = ArrayList(chunkResponse.itemList().map { it.toSeriesItem() })

            updateRailChunk(railIndex, items, hasMore = currentChunk < totalChunks,
                title = chunkResponse.title, uuid = chunkResponse.uuid,
                chunkNum = currentChunk, totalChunks = totalChunks)
        }.onFailure { error ->
            Log.e("SeriesViewModel", "Series rail items failed railIndex=$railIndex: ${error.message}", error)
            streamErrorReporter.reportCatalogLoadFailed(
                feature = "series_rail_items",
                step = "chunk_1",
                errorMessage = error.message,
                extra = mapOf("rail_index" to railIndex)
            )
        }
    } catch (e: Exception) {
        Log.e("SeriesViewModel", "Error loading rail content", e)
    }
}
