/*
 * Builds poster items for movies and series. Each item looks up a watch score, decides whether the
 * title counts as watched, reads its favorite state from the view model and hands all of it to the
 * matching card, with favorite taps sent back to toggleFavorite. Both functions follow the same
 * steps and differ mainly in which ids they use as keys.
 */
package app.catalog2

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import app.category.WatchScore
import app.image.CronetImageLoader
import com.drareza.data.model.SeriesItem
import com.drareza.data.model.VodMovie
import favorites.FavType

internal fun LazyListScope.moviePosterItems(
    movies: List<VodMovie>,
    watchScores: Map<String, WatchScore>,
    watchedIds: Set<String>,
    imageLoader: CronetImageLoader,
    viewModel: SearchViewModel,
    onClick: (VodMovie) -> Unit,
) {
    // The score is looked up under the tmdbId first, and under streamId only when that finds
    // nothing.
    items(movies) { movie ->
        val watchScore = watchScores[movie.tmdbId ?: ""] ?: watchScores[movie.streamId]
        // With no score, progress is 0, which never marks a title watched on its own; a progress
        // of 0.95 marks it watched even when neither id is in watchedIds, while 0.92 does not.
        val progress = watchScore?.progress ?: 0f
        // A title with at least 93% progress counts as watched
        val isWatched = watchedIds.contains(movie.tmdbId ?: "") ||
            watchedIds.contains(movie.streamId) || progress >= 0.93f
        // Movie favorites are keyed by tmdbId when present, else by streamId, under FavType.MOVIE.
        val isFavorite = viewModel.isFavorite(movie.tmdbId ?: movie.streamId, FavType.MOVIE)
        MovieCard(
            movie = movie,
            imageLoader = imageLoader,
            isFavorite = isFavorite,
            isWatched = isWatched,
            watchScore = watchScore,
            onClick = { onClick(movie) },
            onFavorite = {
                viewModel.toggleFavorite(movie)
            }
        )
    }
}

internal fun LazyListScope.seriesPosterItems(
    series: List<SeriesItem>,
    watchScores: Map<String, WatchScore>,
    watchedIds: Set<String>,
    imageLoader: CronetImageLoader,
    viewModel: SearchViewModel,
    onClick: (SeriesItem) -> Unit,
) {
    items(series) { item ->
        val watchScore = watchScores[item.tmdbId ?: ""] ?: watchScores[item.seriesId]
        val progress = watchScore?.progress ?: 0f
        // A title with at least 93% progress counts as watched
        val isWatched = watchedIds.contains(item.seriesId) ||
            watchedIds.contains(item.tmdbId ?: "") || progress >= 0.93f
        // Series favorites are keyed by seriesId alone, whether or not a tmdbId exists.
        val isFavorite = viewModel.isFavorite(item.seriesId, FavType.SERIES)
        SeriesCard(
            series = item,
            imageLoader = imageLoader,
            isFavorite = isFavorite,
            isWatched = isWatched,
            watchScore = watchScore,
            onClick = { onClick(item) },
            onFavorite = {
                viewModel.toggleFavorite(item)
            }
        )
    }
}
