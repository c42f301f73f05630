package app.home

import favorites.ContentType

/**
 * Toggles a favorite in the repository, then bumps the favorites version.
 */
internal suspend fun HomeViewModel.toggleFavoriteAndRefresh(
    id: String,
    contentType: ContentType,
    name: String?,
    imageUrl: String?,
    streamUrl: String?,
    categoryId: String?
) {
    favoritesManager.toggleFavorite(id, contentType, name.orEmpty(), imageUrl.orEmpty(), streamUrl, categoryId)
    // The version is bumped only after toggleFavorite returns; if it throws, nothing changes.
    favoritesVersion.value = favoritesVersion.value + 1
}
