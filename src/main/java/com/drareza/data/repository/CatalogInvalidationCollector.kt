/*
 * Clears the repository's cached catalogs whose families appear in each emitted set, so later
 * reads must load them again.
 */
package com.drareza.data.repository

import kotlinx.coroutines.flow.FlowCollector
import ralravik.CatalogFamily

/** Drops the in-memory catalogs whose master source was reported as changed. */
class CatalogInvalidationCollector(
    private val repository: ContentRepository
) : FlowCollector<Set<CatalogFamily>> {
    override suspend fun emit(value: Set<CatalogFamily>) {
        // Each family is checked on its own: an empty set clears nothing, and one emission can
        // clear several caches.
        if (CatalogFamily.FAST247_MASTER in value) {
            repository.live247CatalogMemory = null
        }
        if (CatalogFamily.ADULT_MASTER in value) {
            repository.adultCatalogMemory = null
        }
        if (CatalogFamily.LIVE_MASTER in value) {
            repository.liveTvCatalogMemory = null
        }
    }
}
