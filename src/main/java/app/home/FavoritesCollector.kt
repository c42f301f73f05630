/*
 * Turns one triple of server favorites and two flags into the list shown on the home screen. When
 * the third flag is set, movies and series are resolved in chunks, each chunk's items in parallel
 * through FavoriteResolver, which reuses or refills thumbnailCache; items resolving to null are
 * removed through favoritesManager, while other types pass through unchanged. The result is sorted
 * by name, filtered by filterSuppressedFavorites and written to newReleasesState, with the run
 * timed by StartupTracer.
 */
package app.home

import app.catalog.StartupTracer
import favorites.ContentType
import favorites.FavoriteItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

/**
 * Hydrates the collected favorites and publishes them to the UI state.
 */
suspend fun HomeViewModel.FavoritesCollector(scope: CoroutineScope, r: Triple<List<FavoriteItem>, Boolean, Boolean>) {
    val serverFavorites = r.first
    val b2cReady = r.second
    val cdnAvailable = r.third

    val timingId = StartupTracer.startOperation("HomeViewModel.collect.favorites")
    try {
        mapOf("serverFavoritesCount" to serverFavorites.size, "b2cReady" to b2cReady)

        val resolvedForUi: List<FavoriteItem> =
                if (cdnAvailable) {
                    val contentToHydrate =
                            serverFavorites.filter {
                                it.type == ContentType.MOVIE || it.type == ContentType.SERIES
                            }
                    val others = serverFavorites.filter {
                        it.type != ContentType.MOVIE && it.type != ContentType.SERIES
                    }

                    val hydratedContent = mutableListOf<FavoriteItem>()
                    val toRemove = mutableListOf<FavoriteItem>()

                    // Each chunk is awaited before the next starts, so at most
                    // HYDRATION_CHUNK_SIZE lookups run together; if that size were 10, 25
                    // favorites would run as groups of 10, 10 and 5.
                    contentToHydrate.chunked(HydrationPlanner.HYDRATION_CHUNK_SIZE).forEach { chunk
                        ->
                        // Process chunk in parallel
                        val results =
                                chunk.map { scope.async { FavoriteResolver(it) } }.awaitAll()

                        results.forEach { (original, hydrated) ->
                            if (hydrated != null) {
                                hydratedContent.add(hydrated)
                            } else {
                                toRemove.add(original)
                            }
                        }
                    }

                    hydratedContent.addAll(others)
                    favoritesManager.removeFavorites(toRemove)

                    // Prune thumbnail cache to only include current favorites
                    val currentKeys = contentToHydrate.map { "${it.type}:${it.tmdbId ?: it.id}" }.toHashSet()
                    // Keys are built the same type:id way as in FavoriteResolver, and any cache
                    // entry matching no current movie or series favorite is dropped.
                    thumbnailCache.keys.removeAll { it !in currentKeys }

                    // Sort by name by default
                    hydratedContent.sortedBy { it.name }
                            .let { filterSuppressedFavorites(it) }
                } else {
                    // CDN not available: show the server favorites without hydration
                    serverFavorites
                                    .sortedBy { it.name }
                            .let { filterSuppressedFavorites(it) }
                }

        newReleasesState.value = resolvedForUi
        mapOf("uiFavoritesCount" to newReleasesState.value.size)
    } finally {
        // This runs even when hydration throws, so the timing started above is always closed.
        StartupTracer.endTiming(timingId, "HomeViewModel.collect.favorites")
    }
}
