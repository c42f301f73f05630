/*
 * Shows the "last_played" category section in a lazy column, passing the items, title and
 * callbacks through to CategorySection.
 */
package app.browse

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import app.browse.ParentalComposables

/**
 * Renders the "last_played" category section; the title is taken from [lastPlayed] only when it
 * belongs to that category.
 */
class ProfileItemContent(private val viewModel: BrowseRepositories, private val items: List<CardItem>, private val navigator: ParentalComposables, private val onItemClick: (CardItem) -> Unit, private val lastPlayed: ContinueWatchingItem?, private val onRetry: () -> Unit, private val onSelect: (String, CardItem) -> Unit, private val onPlay: (CardItem) -> Unit, private val onMore: (CardItem) -> Unit) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(LazyColumn: LazyItemScope) {
        // A continue-watching item of any other kind, or no item at all, gives a null title.
        val itemTitle = lastPlayed?.let {
            it.takeIf { it.kind == "last_played" }?.title
        }
        // Each callback goes to a CategorySection parameter by name: onItemClick to onPlay,
        // onRetry to onHover, onSelect to onSeeAll, onPlay to itemWidth and onMore to
        // coroutineScope.
        CategorySection(modifier = viewModel, cat = "last_played", cards = items, activePlayback = navigator, onPlay = onItemClick, watchedTitle = itemTitle, onHover = onRetry, onSeeAll = onSelect, itemWidth = onPlay, coroutineScope = onMore)
    }
}
