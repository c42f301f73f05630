/*
 * Toggles a VOD movie as a favorite, keyed by its tmdbId or by its streamId when that is absent,
 * and reports whether it was added.
 */
package app.moviedetail

import com.drareza.data.model.VodMovie
import favorites.ContentType
import favorites.FavoritesManager

suspend fun FavoritesManager.saveVodMovieToLibrary(movie: VodMovie, onComplete: (Boolean) -> Unit) {
    val contentId = movie.tmdbId ?: movie.streamId
    val added = toggleFavorite(
        id = contentId,
        type = ContentType.MOVIE,
        name = movie.name,
        imageUrl = movie.streamIcon ?: "",
        tmdbId = movie.tmdbId
    )
    onComplete(added)
}
