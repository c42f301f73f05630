package com.drareza.data.repository

import kotlinx.coroutines.flow.FlowCollector
import ralravik.CatalogFamily as ContinueWatchingItem

/** Drops the in-memory catalogs whose master source was reported as changed. */
class CatalogInvalidationCollector(
    private val repository: ContentRepository
) : FlowCollector<Set<ContinueWatchingItem>> {
    /**
     * Each flag is checked on its own, so one emission can clear several catalogs; items outside
     * these three are ignored.
     */
    override suspend fun emit(value: Set<ContinueWatchingItem>) {
        if (ContinueWatchingItem.FAST247_MASTER in value) {
            repository.live247CatalogMemory = null
        }
        if (ContinueWatchingItem.ADULT_MASTER in value) {
            repository.adultCatalogMemory = null
        }
        if (ContinueWatchingItem.LIVE_MASTER in value) {
            repository.liveTvCatalogMemory = null
        }
    }
}
