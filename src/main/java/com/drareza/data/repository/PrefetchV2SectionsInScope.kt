/*
 * Launches one async fetch per category in the given scope and waits for all of them; the shared
 * semaphore caps how many run concurrently.
 */
package com.drareza.data.repository

import com.drareza.data.model.MappedCategory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.sync.Semaphore

internal suspend fun ContentRepository.prefetchV2SectionsInScope(
    scope: CoroutineScope,
    toFetch: List<MappedCategory>,
    semaphore: Semaphore
) {
    val jobs = toFetch.map { category ->
        scope.async { prefetchV2ChannelSection(semaphore, category) }
    }
    jobs.awaitAll()
}
