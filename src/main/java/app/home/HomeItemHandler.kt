/*
 * Adapts HomeViewModel calls into single-argument callbacks for home rows, with kind choosing the
 * action. Kinds 0, 3 and 4 answer watched or favorite queries and return a Boolean. Kinds 1 and 2
 * add favorites, and kinds 5 and 6 dismiss a continue-watching entry; these return Unit. Any other
 * kind value behaves like kind 5. Each branch casts or type-checks its input, so a handler must
 * only receive the item type its kind expects.
 */
package app.home

import android.util.Log
import app.catalog.ImageUrls
import favorites.ContentType
import favorites.FavoriteItem
import app.watched.MediaType
import com.drareza.data.model.SeriesItem
import com.drareza.data.model.VodMovie
import com.drareza.data.model.VodRailItem

class HomeItemHandler(
    private val viewModel: HomeViewModel,
    private val kind: Int
) : Function1<Any?, Any?> {

    /**
     * The declared return type is Any because branches return either Boolean or Unit.
     */
    override fun invoke(input: Any?): Any = when (kind) {
        0 -> {
            val favorite = input as FavoriteItem
            when (favorite.type) {
                // Uses favorite.id, not tmdbId, as the watched key; channel types always report
                // false.
                ContentType.MOVIE -> viewModel.isWatched(favorite.id, MediaType.MOVIE)
                ContentType.SERIES -> viewModel.isWatched(favorite.id, MediaType.SERIES)
                else -> false
            }
        }
        1 -> {
            val item = input as FavoriteItem
            // Re-adds the favorite with its stored streamId passed as episodeId and no tmdbId.
            viewModel.addFavorite(item.id, item.type, item.name, item.imageUrl, episodeId = item.streamId)
            Unit
        }
        2 -> {
            // Input of any other type makes no call. For a series, a null or empty backdropPath
            // falls back to cover. A rail item whose type is "series" becomes a SERIES favorite;
            // every other type string becomes a MOVIE. Rail items use id as both content id and
            // tmdbId.
            when (input) {
                is VodMovie -> viewModel.addFavorite(
                    contentId = input.streamId,
                    type = ContentType.MOVIE,
                    name = input.name,
                    imageUrl = input.backdrop,
                    tmdbId = input.tmdbId
                )
                is SeriesItem -> viewModel.addFavorite(
                    contentId = input.seriesId,
                    type = ContentType.SERIES,
                    name = input.name,
                    imageUrl = input.backdropPath?.firstOrNull() ?: input.cover,
                    tmdbId = input.tmdbId
                )
                is VodRailItem -> if (input.type == "series") viewModel.addFavorite(
                    contentId = input.id,
                    type = ContentType.SERIES,
                    name = input.title,
                    imageUrl = ImageUrls.railSeriesCardUrl(input.id),
                    tmdbId = input.id
                ) else viewModel.addFavorite(
                    contentId = input.id,
                    type = ContentType.MOVIE,
                    name = input.title,
                    imageUrl = ImageUrls.railMovieCardUrl(input.id),
                    tmdbId = input.id
                )
            }
            Unit
        }
        // Uses the same id and type mapping as the add branch above, so a rail item added as a
        // series is also looked up as one.
        3 -> when (input) {
            is VodMovie -> viewModel.isFavorite(input.streamId, ContentType.MOVIE)
            is SeriesItem -> viewModel.isFavorite(input.seriesId, ContentType.SERIES)
            is VodRailItem -> viewModel.isFavorite(
                input.id,
                if (input.type == "series") ContentType.SERIES else ContentType.MOVIE
            )
            else -> false
        }
        // A movie counts as watched under its tmdbId, or an empty string when that is null, or
        // under its streamId. A series is checked by seriesId first, then by tmdbId only when
        // present.
        4 -> when (input) {
            is VodMovie -> viewModel.isWatched(input.tmdbId ?: "", MediaType.MOVIE) || viewModel.isWatched(input.streamId, MediaType.MOVIE)
            is SeriesItem -> {
                // The tmdbId lookup is skipped once seriesId already reports watched.
                if (viewModel.isWatched(input.seriesId, MediaType.SERIES)) {
                    true
                } else {
                    val tmdb = input.tmdbId
                    tmdb != null && viewModel.isWatched(tmdb, MediaType.SERIES)
                }
            }
            is VodRailItem -> viewModel.isWatched(input.id, if (input.type == "series") MediaType.SERIES else MediaType.MOVIE)
            else -> false
        }
        5 -> {
            // Logs at error level on every long press before dismissing by the item's id and type.
            val item = input as ContinueWatchingItem
            Log.e("HomeScreen", "=== LONG PRESS === item.id=" + item.id + " item.type=" + item.type)
            viewModel.dismissContinueWatching(item.id, item.type)
            Unit
        }
        6 -> {
            // Differs from kind 5 by reading contentType from a LastWatchedItem and by not
            // logging.
            val item = input as LastWatchedItem
            viewModel.dismissContinueWatching(item.id, item.contentType)
            Unit
        }
        else -> {
            val item = input as ContinueWatchingItem
            Log.e("HomeScreen", "=== LONG PRESS === item.id=" + item.id + " item.type=" + item.type)
            viewModel.dismissContinueWatching(item.id, item.type)
            Unit
        }
    }
}
