package com.drareza.data.repository

/**
 * Clears the in-memory category cache and purges legacy live rows from the JSON cache store,
 * then fetches the Live TV catalog from the network.
 */
suspend fun ContentRepository.getLiveTvCatalogResult(): Result<MappedCatalog> {
    // Both caches are cleared before fetching, so a failed fetch still leaves them empty.
    categoryCache.clearCache()
    jsonCacheStore.purgeLegacyLiveRows()

    return fetchLiveTvCatalogFromNetwork()
}
