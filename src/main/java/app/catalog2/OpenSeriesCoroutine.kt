package app.catalog2

import com.drareza.data.model.SeriesItem
import favorites.ContentType

suspend fun openSeriesCoroutine(item: SeriesItem, viewModel: SearchViewModel) {
    // Series take their poster straight from the cover field and are keyed by seriesId.
    viewModel.favoritesManager.toggleFavorite(
        contentId = item.seriesId,
        type = ContentType.SERIES,
        title = item.name,
        posterUrl = item.cover,
        categoryKey = item.seriesId,
        tmdbId = item.tmdbId
    )
    viewModel.epgVersion.value++
}
