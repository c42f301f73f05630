package app.series

import com.drareza.data.model.SeriesItem
import favorites.ContentType

suspend fun saveSeriesEntry(series: SeriesItem) {
    val effectiveId = series.tmdbId ?: series.seriesId

    val contentId = series.seriesId
    // contentId keeps seriesId while the provider id prefers tmdbId.
    val providerSeriesApiId = effectiveId
    val title = series.name
    val posterUrl = series.backdropPath?.firstOrNull()
        ?: series.cover
        ?: ImageUrls.railSeriesCardUrl(effectiveId)

    // This toggles, so calling it on an existing favorite removes it.
    favoritesManager.toggleFavorite(
        contentId = contentId,
        contentType = ContentType.SERIES,
        title = title,
        posterUrl = posterUrl,
        providerSeriesApiId = providerSeriesApiId
    )
    // The counter bump notifies observers after every toggle.
    _refreshSignal.value = _refreshSignal.value + 1
}
