package app.category

import app.catalog.ImageUrls
import com.drareza.data.model.VodRailItem
import favorites.ContentType

/**
 * Handles card selection for movies screen.
 * Toggles the item's favorite state and bumps refreshCounter.
 */
internal suspend fun MoviesViewModel.selectItemCoroutine(item: VodRailItem) {
        // Movies screen doesn't navigate, just update favorites
        val type = if (item.type == "series") ContentType.SERIES else ContentType.MOVIE
        // Any type other than "series", including null or unknown values, is treated as a movie.
        val posterUrl = if (type == ContentType.SERIES) {
            ImageUrls.railSeriesCardUrl(item.id)
        } else {
            ImageUrls.railMovieCardUrl(item.id)
        }
        // item.id is passed both as the content id and as tmdbId.
        favoritesManager.toggleFavorite(item.id, type, item.title, posterUrl, tmdbId = item.id)
        _refreshCounter.value++
    }
