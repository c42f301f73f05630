/*
 * Toggles a SERIES favorite keyed by seriesId, which is also sent as streamId, with an empty image
 * URL when cover is null, then increments epgVersion.
 */
package app.catalog2

import com.drareza.data.model.SeriesItem
import favorites.ContentType

suspend fun openSeriesCoroutine(item: SeriesItem, viewModel: SearchViewModel) {
    viewModel.favoritesManager.toggleFavorite(
        id = item.seriesId,
        type = ContentType.SERIES,
        name = item.name,
        imageUrl = item.cover ?: "",
        streamId = item.seriesId,
        tmdbId = item.tmdbId
    )
    viewModel.epgVersion.value++
}
