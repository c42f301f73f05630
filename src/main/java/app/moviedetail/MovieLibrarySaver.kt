package app.moviedetail

import com.drareza.data.model.MovieData
import favorites.ContentType

/**
 * This toggles rather than adds. isWatched takes the result, and a null name is saved as an empty
 * title.
 */
suspend fun MovieDetailViewModel.saveMovieToLibrary(movieId: String, movie: MovieData) {
    val added = favoritesManager.toggleFavorite(
        contentId = movieId,
        contentType = ContentType.MOVIE,
        title = movie.name ?: "",
        posterUrl = movie.cover,
        tmdbId = movie.tmdbId
    )
    isWatched.value = added
}
