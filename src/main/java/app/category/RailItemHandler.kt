/*
 * Handles per-item actions for the movies view model, with classId choosing the action. Branch 0
 * answers whether a rail item or movie is a favorite, reading refreshCounter so a counter change
 * triggers a re-read. Any other classId launches a coroutine in the view model's scope, chosen by
 * item type.
 */
package app.category

import androidx.lifecycle.viewModelScope
import com.drareza.data.model.VodMovie
import com.drareza.data.model.VodRailItem
import favorites.ContentType
import kotlinx.coroutines.launch

class RailItemHandler(
    private val owner: MoviesViewModel,
    private val classId: Int,
) : Function1<Any?, Any?> {

    override fun invoke(item: Any?): Any? {
        when (classId) {
            0 -> {
                val favoritesManager = owner.favoritesManager
                val refreshCounter = owner.refreshCounter
                return when (item) {
                    is VodRailItem -> {
                        // Only the exact string "series" maps to SERIES; every other type value
                        // maps to MOVIE.
                        val type = if (item.type == "series") ContentType.SERIES else ContentType.MOVIE
                        // Read only to observe the counter.
                        refreshCounter.value
                        favoritesManager.isFavorite(item.id, type)
                    }

                    is VodMovie -> {
                        // Prefers tmdbId and uses streamId only when tmdbId is null.
                        val id = item.tmdbId ?: item.streamId
                        refreshCounter.value
                        favoritesManager.isFavorite(id, ContentType.MOVIE)
                    }

                    else -> false
                }
            }

            else -> {
                // Items that are neither VodRailItem nor VodMovie are ignored, but Unit is still
                // returned.
                if (item is VodRailItem) {
                    owner.viewModelScope.launch(block = SelectItemCoroutine(item, owner, null))
                } else if (item is VodMovie) {
                    owner.viewModelScope.launch(block = FavoriteMovieAction(item, owner, null))
                }
                return Unit
            }
        }
    }
}
