/*
 * Toggles a card's favorite state through the favorites manager and then bumps the favorites
 * version counter. A kind of "series" maps to a series and any other kind to a movie.
 */
package app.browse

import favorites.ContentType
import kotlinx.coroutines.flow.update

class ClickCountUpdater(private val item: CardItem, private val viewModel: BrowseViewModel) {

    suspend fun run() {
        val contentType: ContentType =
            if (item.kind == "series") ContentType.SERIES else ContentType.MOVIE
        // The id resolved by resolveId wins; when it returns null, the card's own imageUrl becomes
        // the poster.
        val posterUrl = viewModel.contentType
            .resolveId(item.id, item.kind)
            ?: item.imageUrl
        viewModel.favoritesManager.toggleFavorite(
            contentType = contentType,
            contentId = item.id,
            name = item.title,
            posterUrl = posterUrl,
            description = if (contentType == ContentType.SERIES) item.id else null,
            streamId = item.id,
        )
        viewModel.favoritesVersion.update { it + 1 }
    }
}
