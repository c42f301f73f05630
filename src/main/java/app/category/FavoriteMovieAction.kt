package app.category

import app.catalog.ImageUrls
import com.drareza.data.model.VodMovie
import favorites.ContentType
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/**
 * The block RailItemHandler launches for a full movie: toggles its favourite under the id the
 * handler's lookup uses (tmdbId, else streamId) and bumps refreshCounter.
 */
class FavoriteMovieAction(
    private val movie: VodMovie,
    private val owner: MoviesViewModel,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<Unit>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val id = movie.tmdbId ?: movie.streamId
        val posterUrl = movie.landscapeImage ?: ImageUrls.railMovieCardUrl(id)
        owner.favoritesManager.toggleFavorite(id, ContentType.MOVIE, movie.name, posterUrl.orEmpty(), tmdbId = movie.tmdbId)
        owner._refreshCounter.value++
    }
}
