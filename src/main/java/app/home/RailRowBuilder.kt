/*
 * Supplies the items of one LazyRow rail and implements the function type so it can be passed
 * directly as row content. Every item is drawn by RailRowItem with the same callbacks, focus
 * target and lock flag. The variant only decides the last flag passed to each item: variant 0
 * passes 1, and any other variant passes 0. Items are keyed by their position, so item state
 * follows the index rather than the item itself when the list changes.
 */
package app.home

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.ui.focus.FocusRequester
import app.image.CronetImageLoader

/** LazyRow に渡すレール行の中身。variant ごとに項目の描画を切り替える。 */
internal class RailRowBuilder(
    private val items: List<Any>,
    private val imageLoader: CronetImageLoader,
    private val isFocusLocked: Boolean,
    private val onItemClick: (Any) -> Unit,
    private val onItemFocused: (Any) -> Unit,
    private val onItemLongClick: (Any) -> Unit,
    private val onUserInteraction: () -> Unit,
    private val focusedIndex: Int,
    private val focusRequester: FocusRequester,
    private val variant: Int,
) : (LazyListScope) -> Unit {

    override fun invoke(scope: LazyListScope) {
        when (variant) {
            // Keying by index keeps keys unique even when the list holds duplicate items.
            0 -> scope.itemsIndexed(items, key = { index, _ -> index }) { index, item ->
                RailRowItem(
                    index,
                    item,
                    imageLoader,
                    isFocusLocked,
                    onItemClick,
                    onItemFocused,
                    onItemLongClick,
                    onUserInteraction,
                    focusedIndex,
                    focusRequester,
                    1,
                )
            }

            else -> scope.itemsIndexed(items, key = { index, _ -> index }) { index, item ->
                RailRowItem(
                    index,
                    item,
                    imageLoader,
                    isFocusLocked,
                    onItemClick,
                    onItemFocused,
                    onItemLongClick,
                    onUserInteraction,
                    focusedIndex,
                    focusRequester,
                    0,
                )
            }
        }
    }
}
