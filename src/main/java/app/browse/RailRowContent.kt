/*
 * Fills a rail's LazyRow with one item per entry in items, keyed and typed by index lambdas over
 * the list, then optionally a see-more item. The per-item content and the see-more content are
 * wrapped as composable lambdas and handed to the lazy list scope, which composes them as items
 * scroll into view.
 */
package app.browse

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import app.theme.DeezerTheme
import com.drareza.data.model.MovieData

/**
 * Content of a rail's LazyRow: one item per entry, plus a "see-more" item when [maxVisible] is positive.
 */
internal class RailRowContent(
    val items: List<MovieData>,
    val maxVisible: Int,
    val model: MediaType,
    val theme: DeezerTheme,
    val onItemClick: (MovieData) -> Unit,
    val onSeeMore: (MediaType, String) -> Unit,
    val title: String,
    val onSelect: (RailKey) -> Unit,
    val onLongPress: (MovieData) -> Unit,
    val seeMoreLabel: String,
    val onHeaderClick: kotlin.Function0<kotlin.Unit>,
    val onSeeMoreClick: kotlin.Function0<kotlin.Unit>
) : kotlin.Function1<androidx.compose.foundation.lazy.LazyListScope, kotlin.Unit> {
    override fun invoke(scope: LazyListScope) {
        val keyOf = FocusPersistenceEffect(2)
        val itemContent = composableLambdaInstance(
            -632812321,
            true,
            SectionZDown(items, model, theme, onItemClick, onSeeMore, title, onSelect, onLongPress, seeMoreLabel, onHeaderClick)
        )
        // The item count comes from items.size, so an empty list adds no entries but can still add
        // the see-more item.
        scope.items(
            items.size,
            IndexKeyLambda(keyOf, 3, items),
            IndexContentTypeLambda(items, 3),
            (itemContent as @Composable LazyItemScope.(Int) -> Unit)
        )
        if (maxVisible > 0) {
            val seeMoreContent = composableLambdaInstance(
                -326854924,
                true,
                HomeListContent(items, maxVisible, onSeeMoreClick)
            )
            // The fixed key see-more must not collide with any item key, since keys must be unique
            // within one lazy list.
            scope.item(key = "see-more", content = (seeMoreContent as @Composable LazyItemScope.() -> Unit))
        }
    }
}
