/*
 * Renders one rail card as a CardThumbTile for the item at index. It looks up the item's stored
 * watch progress to draw a progress bar and to decide the watched badge. It also wraps the click,
 * long-click and focus callbacks so each one is bound to this item. Only the card at focusIndex
 * gets the shared focus requester.
 */
package app.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import app.image.CronetImageLoader
import app.player.ui.VodCardProgress
import com.drareza.data.repository.WatchHistoryEntry as WatchProgressEntry
import favorites.FavoriteItem

@Composable
internal fun LazyItemScope.RailItemComposable(
    index: Int,
    items: List<FavoriteItem>,
    imageLoader: CronetImageLoader,
    isTV: Boolean,
    progressMap: Map<String, WatchProgressEntry>,
    onItemClick: (FavoriteItem) -> Unit,
    onItemLongClick: (FavoriteItem) -> Unit,
    onFocus: (FavoriteItem) -> Unit,
    onFocusExit: () -> Unit,
    focusIndex: Int,
    focusRequester: FocusRequester,
    isWatched: (FavoriteItem) -> Boolean
) {
    // The index must be inside items, or this lookup throws.
    val item = items[index]
    val prog = lookupChannelProgress(item, progressMap)
    // Without a progress entry, no progress bar is drawn.
    val watchProgress = prog?.let { VodCardProgress(it.position, it.duration) }
    // Nearly finished items count as watched without consulting the callback
    val watchedEntry = lookupChannelProgress(item, progressMap)
    // For example, progress 0.95 marks the card watched, while 0.5 or a missing entry leaves the
    // decision to isWatched.
    val watched = if (watchedEntry != null && watchedEntry.progress >= 0.93f) true else isWatched(item)

    // Keying remember on the callback and the item keeps the same lambda across recompositions
    // until either one changes.
    val onClick = remember(onItemClick, item) { { onItemClick(item) } }
    val onLongClick = remember(onItemLongClick, item) { { onItemLongClick(item) } }
    val onItemFocus = remember(onFocus, item) { { onFocus(item) } }

    CardThumbTile(
        item = item,
        imageLoader = imageLoader,
        isTV = isTV,
        watchProgress = watchProgress,
        isWatched = watched,
        onClick = onClick,
        onLongClick = onLongClick,
        onFocus = onItemFocus,
        onFocusCleared = onFocusExit,
        modifier = if (index == focusIndex) Modifier.focusRequester(focusRequester) else Modifier
    )
}
