package app.ralravik

import app.compose.state.MutableState
import lazylist.LazyListState
import ralravik.SportEventItem

/**
 * Resets both row selections to null and scrolls to top.
 */
suspend fun ClearSelectionJob(sectionLoader: LazyListState, selectedCategory: MutableState<SportEventItem?>, selectedSection: MutableState<SportEventItem?>) {
    // Cleared before scrolling, so both are null even if the scroll fails.
    selectedCategory.value = null
    selectedSection.value = null
    sectionLoader.scrollToItem(0)
}
