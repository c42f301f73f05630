/*
 * Fills a LazyListScope with one item per RailItem, keyed through ScreenLambda(type, 7), each
 * rendered by a ChannelRowContent that gets both click handlers, the three flags, the title and
 * the view model.
 */
package app.catalog2

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import app.browse.ScreenLambda
import favorites.ContentType

class LazyRowBuilder(
    private val onClickOne: (Any) -> Unit,
    private val onClickTwo: (Any) -> Unit,
    private val type: ContentType,
    private val title: String,
    private val items: List<RailItem>,
    private val viewModel: SearchViewModel,
    private val flagOne: Boolean,
    private val flagTwo: Boolean,
    private val flagThree: Boolean,
) : LazyListScope.() -> Unit {
    override fun invoke(builder: LazyListScope) {
        // The whole list also goes to ChannelRowContent, not only to items().
        builder.items(
            items = items,
            key = ScreenLambda(type, 7),
            itemContent = ChannelRowContent(onClickOne, onClickTwo, type, title, items, viewModel, flagOne, flagTwo, flagThree),
        )
    }
}
