/*
 * Adds one lazy item per RailItem, each drawn by PosterItemContent with the map, selected set,
 * image loader, view model and click handler; kind only picks the key function and the variant
 * number passed on.
 */
package app.catalog2

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import app.image.CronetImageLoader
import keys.StringLambda

class LazyRowContentBuilder(
    private val items: List<RailItem>,
    private val itemMap: Map<String, Any>,
    private val selectedSet: Set<String>,
    private val state: CronetImageLoader,
    private val viewModel: SearchViewModel,
    private val onClick: (Any) -> Unit,
    private val kind: Int,
) : LazyListScope.() -> Unit {
    override fun invoke(builder: LazyListScope) {
        // Kind 0 uses StringLambda(27) with variant 0; any other kind, such as 1 or -1, uses
        // StringLambda(26) with variant 1.
        when (kind) {
            0 -> {
                builder.items(
                    items = items,
                    key = StringLambda(27),
                    itemContent = PosterItemContent(items, itemMap, selectedSet, state, viewModel, onClick, 0),
                )
            }
            else -> {
                builder.items(
                    items = items,
                    key = StringLambda(26),
                    itemContent = PosterItemContent(items, itemMap, selectedSet, state, viewModel, onClick, 1),
                )
            }
        }
    }
}
