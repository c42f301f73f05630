/*
 * Loads a rail's first chunk from chunk1Url and replaces that rail's items, title, id and chunk
 * counters. Failures and exceptions are only logged, and the rail is left unchanged.
 */
package app.category

import android.util.Log

internal suspend fun MoviesViewModel.loadRailContentCoroutine(rail: CategoryRail, railIndex: Int) {
        val requestUrl = rail.chunk1Url
        try {
            val result = contentRepository.getVodRailItemsByUrl(requestUrl)

            result.onSuccess { data ->
                val chunk = data.chunk?.toIntOrNull() ?: 1
                val total = data.totalChunks?.toIntOrNull() ?: 1
                updateRail(railIndex, data.itemList(), chunk < total, data.title, data.uuid, chunk, total)
            }
            result.onFailure { e ->
                Log.e(
                    "MoviesViewModel",
                    "Rail items failed railIndex=$railIndex url=$requestUrl: ${e.message}",
                    e
                )
            }
        } catch (e: Exception) {
            Log.e("MoviesViewModel", "Error loading rail content for index $railIndex", e)
        }
    }
