/*
 * Toggles a series in favorites, choosing the first backdrop, then the cover, then a generated
 * rail card URL as its image, and then increments the refresh signal.
 */
package app.series

import app.catalog.ImageUrls
import com.drareza.data.model.SeriesItem
import favorites.ContentType

suspend fun SeriesViewModel.saveSeriesEntry(series: SeriesItem) {
    // tmdbId wins when present, and this id keys both the API id and the fallback card URL.
    val effectiveId = series.tmdbId ?: series.seriesId

    val contentId = series.seriesId
    val providerSeriesApiId = effectiveId
    val title = series.name
    val posterUrl = series.backdropPath?.firstOrNull()
        ?: series.cover
        ?: ImageUrls.railSeriesCardUrl(effectiveId)

    favoritesManager.toggleFavorite(
        id = contentId,
        type = ContentType.SERIES,
        name = title,
        imageUrl = posterUrl.orEmpty(),
        tmdbId = providerSeriesApiId
    )
    _refreshSignal.value = _refreshSignal.value + 1
}
