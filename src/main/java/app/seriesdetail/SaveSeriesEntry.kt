/*
 * Toggles the series as a favorite, storing a blank name or cover when absent, and sets the
 * watched flag from the toggle's result.
 */
package app.seriesdetail

import com.drareza.data.model.SeriesInfo
import favorites.ContentType

internal suspend fun SeriesDetailViewModel.saveSeriesEntry(seriesUrl: String, seriesInfo: SeriesInfo) {
    isWatchedState.value = favoritesManager.toggleFavorite(
        id = seriesUrl,
        type = ContentType.SERIES,
        name = seriesInfo.name.orEmpty(),
        imageUrl = seriesInfo.cover.orEmpty(),
        tmdbId = seriesInfo.tmdbId
    )
}
