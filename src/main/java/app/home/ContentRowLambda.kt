/*
 * Builds the item-content lambda for a lazy row. For each index it takes the item, casts it to the
 * card type chosen by variant and wraps the three per-item callbacks. It attaches the shared
 * FocusRequester only at focusedIndex and then hands off to a render function. With variant 0
 * every item must be a ContinueWatchingItem; with any other value, a LastWatchedItem.
 */
package app.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import app.image.CronetImageLoader

/** Item content for a row; variant 0 renders continue-watching cards, others live week cards. */
fun <T> ContentRowLambda(
    items: List<T>,
    scope: CronetImageLoader,
    enabled: Boolean,
    onSelect: (T) -> Unit,
    onFocus: (T) -> Unit,
    onAltSelect: (T) -> Unit,
    onPlay: () -> Unit,
    focusedIndex: Int,
    focusModifier: FocusRequester,
    variant: Int
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    when (variant) {
        0 -> {
            val item = items[index]
            val card = item as ContinueWatchingItem
            // Keyed on callback and item, so the same wrapper survives recomposition until either
            // changes.
            val onSelectItem = remember(onSelect, item) { { onSelect(item) } }
            val onFocusItem = remember(onFocus, item) { { onFocus(item) } }
            val onAltSelectItem = remember(onAltSelect, item) { { onAltSelect(item) } }
            // Only one card gets the requester: focusedIndex 2 marks the third card, -1 marks
            // none.
            val m = if (index == focusedIndex) Modifier.focusRequester(focusModifier) else Modifier
            renderContinueWatchingCard(card, scope, enabled, onSelectItem, onFocusItem, onAltSelectItem, onPlay, m)
        }
        else -> {
            val item = items[index]
            val card = item as LastWatchedItem
            val onSelectItem = remember(onSelect, item) { { onSelect(item) } }
            val onFocusItem = remember(onFocus, item) { { onFocus(item) } }
            val onAltSelectItem = remember(onAltSelect, item) { { onAltSelect(item) } }
            val m = if (index == focusedIndex) Modifier.focusRequester(focusModifier) else Modifier
            renderLiveWeekCard(card, scope, enabled, onSelectItem, onFocusItem, onAltSelectItem, onPlay, m)
        }
    }
}
