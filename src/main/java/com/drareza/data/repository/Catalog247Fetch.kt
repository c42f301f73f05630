/*
 * Wraps the 24/7 catalog network load as a callable suspend object.
 */
package com.drareza.data.repository

private class Catalog247Fetch(
    private val repository: ContentRepository
) {
    suspend operator fun invoke() =
        repository.load247CatalogFromNetwork()
}
