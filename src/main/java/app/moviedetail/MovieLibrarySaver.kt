/*
 * Toggles the movie's favorite state and mirrors the result into isFavorite; a missing name or
 * cover is stored as empty text.
 */
package app.moviedetail

import com.drareza.data.model.MovieData
import favorites.ContentType

suspend fun MovieDetailViewModel.saveMovieToLibrary(movieId: String, movie: MovieData) {
    val added = favoritesManager.toggleFavorite(
        id = movieId,
        type = ContentType.MOVIE,
        name = movie.name ?: "",
        imageUrl = movie.cover ?: "",
        tmdbId = movie.tmdbId
    )
    isFavorite.value = added
}
