/*
 * Looks up live play templates for one short id in one section URL while holding a shared
 * semaphore permit.
 */
package com.drareza.data.repository

import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit

class LivePlayTemplatesCatalogLookup(
    private val semaphore: Semaphore,
    private val repository: ContentRepository,
    private val url: String,
    private val shortId: String
) {
    /**
     * The permit is released even when the lookup throws.
     */
    suspend operator fun invoke(): ContentRepository.LivePlayTemplates? = semaphore.withPermit {
        repository.findLivePlayTemplatesInSection(url, shortId)
    }
}
