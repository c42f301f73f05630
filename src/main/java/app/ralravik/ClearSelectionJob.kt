package app.ralravik

import androidx.compose.runtime.MutableState
import androidx.compose.foundation.lazy.LazyListState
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
