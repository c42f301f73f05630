package com.drareza.data.repository

import android.util.Log
import com.drareza.data.model.MappedCategory
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.sync.Semaphore

/**
 * Fetches the first page of channels for every category that has a chunk base URL,
 * with at most four requests running at a time.
 */
suspend fun ContentRepository.prefetchV2ChannelSections(categories: List<MappedCategory>) {
    if (categories.isEmpty()) return

    val toFetch = categories.filter { !it.chunkBaseUrl.isBlank() }
    if (toFetch.isEmpty()) return

    val semaphore = Semaphore(4)

    // Waits for every child, so the log runs only after all prefetches end; the returned Results
    // are discarded.
    coroutineScope {
        prefetchV2SectionsInScope(this, toFetch, semaphore)
    }

    // "fetched" counts attempted categories, including failed ones.
    Log.i("ContentRepository", "Section prefetch complete: ${toFetch.size} fetched, ${categories.size} total")
}
