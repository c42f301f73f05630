package app.browse

import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.withFrameNanos

// Scrolls the grid to the selected card unless it is already visible.
suspend fun selectItem(
    selectedItemId: String?,
    cards: List<BrowseCard>,
    gridState: LazyGridState,
) {
    if (selectedItemId == null) return
    val index = cards.indexOfFirst { it.id == selectedItemId }
    if (index < 0) return
    // Waits one frame so layoutInfo reflects the current layout before the visibility check.
    withFrameNanos { }
    if (gridState.layoutInfo.visibleItemsInfo.any { it.index == index }) return
    gridState.scrollToItem(index)
}
