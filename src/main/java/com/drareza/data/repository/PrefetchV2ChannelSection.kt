/*
 * Fetches chunk 1 of one category's channels under a shared semaphore permit, logging a failure
 * but returning the result unchanged.
 */
package com.drareza.data.repository

import android.util.Log
import com.drareza.data.model.MappedCategory
import kotlinx.coroutines.sync.Semaphore

internal suspend fun ContentRepository.prefetchV2ChannelSection(
    semaphore: Semaphore,
    category: MappedCategory
): Result<ChunkResult> {
    semaphore.acquire()
    return try {
        val result = getV2ChannelChunk(
            baseUrl = category.chunkBaseUrl,
            categoryId = category.categoryId,
            chunkIndex = 1
        )
        result.exceptionOrNull()?.let { error ->
            Log.w("ContentRepository", "Section prefetch failed ${category.categoryId}", error)
        }
        result
    } finally {
        // Released in finally, so a thrown exception or cancellation still frees the permit for
        // waiting sections.
        semaphore.release()
    }
}
