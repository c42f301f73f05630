/*
 * Fills a lazy row with filter chips, first adding a button keyed "all" when showAll is set. Each
 * chip is keyed by its slug and drawn through LazyRowItemContent variant 0, with title acting as
 * the selected slug.
 */
package app.browse

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.ui.focus.FocusRequester

/**
 * Lazy row of filter chips, optionally preceded by an "all" item.
 */
class LazyRowContent(private val showAll: Boolean, private val items: List<BrowseChip>, private val onShowAll: () -> Unit, private val modifier: FocusRequester, private val title: String?, private val itemRenderer: (BrowseChip) -> Unit) : Function1<LazyListScope, Unit> {
    override fun invoke(LazyRow: LazyListScope) {
        if (showAll) {
            LazyRow.item(key = "all", contentType = null, content = { SeeMoreButton(onShowAll, modifier) })
        }
        // Slugs must be unique, because Compose rejects duplicate keys within one lazy list.
        LazyRow.items(count = items.size, key = { items[it].slug }, contentType = { null }, itemContent = LazyRowItemContent(items, title, itemRenderer, modifier, 0))
    }
}
