package app.moviedetail

import com.drareza.data.model.VodMovie
import favorites.ContentType

suspend fun MovieDetailViewModel.saveVodMovieToLibrary(movie: VodMovie, onComplete: (Boolean) -> Unit) {
    // Uses tmdbId as the content id when present, otherwise streamId.
    val contentId = movie.tmdbId ?: movie.streamId
    val added = favoritesManager.toggleFavorite(
        contentId = contentId,
        contentType = ContentType.MOVIE,
        title = movie.name,
        posterUrl = movie.streamIcon,
        tmdbId = movie.tmdbId
    )
    // onComplete receives the toggle result, not a success flag.
    onComplete(added)
}
