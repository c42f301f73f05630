package app.category

import app.catalog.ImageUrls
import com.drareza.data.model.VodRailItem
import favorites.ContentType
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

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
        favoritesManager.toggleFavorite(item.id, type, item.title, posterUrl.orEmpty(), tmdbId = item.id)
        _refreshCounter.value++
    }

/** [selectItemCoroutine] as the block RailItemHandler launches for a rail item. */
class SelectItemCoroutine(
    private val item: VodRailItem,
    private val owner: MoviesViewModel,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<Unit>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = owner.selectItemCoroutine(item)
}
