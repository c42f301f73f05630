package app.home

import favorites.ContentType
import favorites.FavoriteItem

/**
 * Resolves one favorite, reusing the cached item unless it still looks like a placeholder.
 */
suspend fun HomeViewModel.FavoriteResolver(item: FavoriteItem): Pair<FavoriteItem, FavoriteItem?> {
    val id = item.tmdbId ?: item.id
    // The key is "type:id" with tmdbId preferred. FavoritesCollector builds keys the same way when
    // pruning, so the two must stay in step.
    val key = "${item.type}:$id"

    val cached = thumbnailCache[key]
    if (cached != null && cached.tmdbId != null) {
        // A movie or series whose name is blank or equals its identity is not hydrated yet.
        val cachedType = cached.type
        val isPlaceholder =
                if (cachedType == ContentType.MOVIE || cachedType == ContentType.SERIES) {
                    val trimmed = cached.name.trim()
                    if (trimmed.isBlank()) {
                        true
                    } else {
                        val identity = cached.tmdbId?.takeUnless { it.isBlank() }
                                ?: cached.id
                        // A name equal to tmdbId, or to id when tmdbId is blank, counts as a
                        // placeholder.
                        trimmed == identity
                    }
                } else {
                    false
                }

        if (!isPlaceholder) return Pair(item, cached)
    }

    // This point is reached on a cache miss, a missing tmdbId or a placeholder. A null result
    // leaves the cache unchanged.
    val resolved = hydrateFavoriteFromCdn(item)
    if (resolved != null) {
        thumbnailCache[key] = resolved
    }
    return Pair(item, resolved)
}
