/*
 * Renders one lazy-list row. It reads the card at the given index from the shared items state,
 * draws a category header and a favorite card, and wires click, focus and item handlers to that
 * card. The focused index, count and filter states are passed as mutable state to the focus
 * handler. They are also read here to choose the highlight, so the row recomposes when any of them
 * change. Each handler object is wrapped in remember, so it survives recomposition until one of
 * its keys changes.
 */
package app.home

import app.adult.ContentActions
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import handlers.CardFocusHandler
import app.image.CronetImageLoader

internal class FavoriteItemsContent(
    private val owner: HomeViewModel,
    private val imageLoader: CronetImageLoader,
    private val enabled: Boolean,
    private val focusRequester: FocusRequester,
    private val onItemClick: (CardItem) -> Unit,
    private val onItemLongClick: (CardItem) -> Unit,
    private val focusedIndexState: MutableState<Int>,
    private val countState: MutableState<Int>,
    private val filterState: MutableState<String?>,
    private val itemsState: MutableState<List<CardItem>>,
    private val selectedState: MutableState<Boolean>,
    private val sortState: MutableState<*>,
    private val scrollState: MutableState<*>,
    private val favoritesState: MutableState<Map<*, *>>,
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // List.get throws if index is not below itemsState.value.size, so the caller must pass
        // only indices that exist in the current list.
        val item = itemsState.value[index]
        // The effect restarts whenever index changes, and its block is remembered per owner and
        // index.
        LaunchedEffect(index, remember(owner, index) { ScreenNavigationEffect(owner, index, null) })
        CategoryHeader(item.category, null)
        // Only index 0 counts as first, and only while enabled is false; for example, index 0 with
        // enabled true gives false.
        val isFirst = index == 0 && !enabled
        val selected = selectedState.value
        // Only the focused card gets the count while a filter is active
        val highlight = if (filterState.value != null && index == focusedIndexState.value) countState.value else null
        // Uses the same condition as isFirst, so at most one card receives an action aimed at the
        // shared focus requester; all other cards get null.
        val onFirstFocus = if (index == 0 && !enabled) {
            remember(focusRequester) { FocusRequestAction(focusRequester, 0) }
        } else {
            null
        }
        val onClick = remember(onItemClick, onItemLongClick, item.id) {
            ContentActions(onItemClick, onItemLongClick, item.id, 1)
        }
        // sortState and scrollState are not keys here, so swapping those state objects alone keeps
        // the handler built with the old ones.
        val onFocusChange = remember(owner, index, focusedIndexState, countState, filterState) {
            CardFocusHandler(index, owner, sortState, focusedIndexState, countState, filterState, scrollState)
        }
        FavoriteCard(
            index,
            item.id,
            item.title,
            item.subtitle,
            imageLoader,
            isFirst,
            selected,
            highlight,
            onFirstFocus,
            onClick,
            onFocusChange,
            remember(owner) { HomeItemHandler(owner, 2) },
            remember(owner) { HomeItemHandler(owner, 3) },
            remember(owner) { HomeItemHandler(owner, 4) },
            favoritesState.value,
        )
    }
}
