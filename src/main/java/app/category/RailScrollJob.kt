/*
 * Scrolls the outer movies list to the rail of a saved selection, once, and then sets done so
 * later calls return at once. The 120 ms and 80 ms pauses come before and after the scroll.
 */
package app.category

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import app.navigation2.GridFocusTarget
import kotlinx.coroutines.delay

suspend fun RailScrollJob(
    selection: GridFocusTarget?,
    done: MutableState<Boolean>,
    rails: MutableState<List<CategoryRail>>,
    listState: LazyListState,
) {
    if (done.value) return
    if (selection == null) return
    if (rails.value.isEmpty()) return

    val railIndex = rails.value.indexOfFirst { it.categoryId == selection.categoryId }
    // Returns without setting done, so a later call can retry once rails containing the category
    // have loaded.
    if (railIndex < 0) {
        val waitingMessage = "movies_OUTER_SCROLL waiting cat=" + selection.categoryId + " rails=" + rails.value.size
        return
    }

    delay(120)

    val scrollMessage = "movies_OUTER_SCROLL railIndex=$railIndex cat=${selection.categoryId}"
    // Bring the selected rail into view, then mark the restore as done.
    runCatching {
        if (railIndex >= 0) {
            listState.scrollToItem(index = railIndex, scrollOffset = 0)
        }
    }

    delay(80)
    done.value = true
}
