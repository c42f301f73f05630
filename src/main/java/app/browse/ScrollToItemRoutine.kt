package app.browse

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.withFrameNanos

/**
 * After the next frame, scrolls to the card whose id is [targetKey] unless it is already visible.
 */
class ScrollToItemRoutine(private val targetKey: String?, private val scrollTarget: List<CardItem>, private val continueWatching: LazyListState) {
    suspend fun run() {
        val it = targetKey ?: return
        val targetIndex = scrollTarget.indexOfFirst { item -> item.id == it }
        // An unknown id leaves the scroll position unchanged.
        if (targetIndex < 0) return
        // Waits one frame so layoutInfo reflects the current list before visibility is checked.
        withFrameNanos { }
        if (continueWatching.layoutInfo.visibleItemsInfo.any { it.index == targetIndex }) return
        continueWatching.scrollToItem(targetIndex)
    }
}
