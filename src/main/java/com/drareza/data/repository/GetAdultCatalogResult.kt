/*
 * Loads the adult catalog directly from the network and returns its result.
 */
package com.drareza.data.repository

suspend fun ContentRepository.getAdultCatalogResult(): Result<MappedCatalog> {
    return loadAdultCatalogFromNetwork()
}
