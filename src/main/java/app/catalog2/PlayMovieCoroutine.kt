/*
 * Toggles a MOVIE favorite keyed by tmdbId, or by streamId when tmdbId is null, then increments
 * epgVersion.
 */
package app.catalog2

import app.catalog.ImageUrls
import com.drareza.data.model.VodMovie
import favorites.ContentType

suspend fun playMovieCoroutine(movie: VodMovie, viewModel: SearchViewModel) {
    viewModel.favoritesManager.toggleFavorite(
        id = movie.tmdbId ?: movie.streamId,
        type = ContentType.MOVIE,
        name = movie.name,
        imageUrl = ImageUrls.railMovieCardUrl(movie.tmdbId ?: movie.streamId) ?: "",
        tmdbId = movie.tmdbId
    )
    viewModel.epgVersion.value++
}
