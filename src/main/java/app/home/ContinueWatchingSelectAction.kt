/*
 * Records where the rail is scrolled when an item is chosen and publishes that item as the focused
 * selection. Mode 0 stores the position under the series key and any other mode under the movies
 * key.
 */
package app.home

import android.content.Context
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import app.navigation2.FocusMemory

/** Remembers the rail scroll position and opens the selected continue-watching item. */
class ContinueWatchingSelectAction(
    private val context: Context,
    private val listState: LazyListState,
    private val selectedContent: MutableState<FocusedItem?>,
    private val mode: Int
) : (ContinueWatchingItem) -> Unit {
    override fun invoke(item: ContinueWatchingItem) {
        val index = listState.firstVisibleItemIndex
        val offset = listState.firstVisibleItemScrollOffset
        // Series and movie rails keep separate focus memory
        val railKey = if (mode == 0) "cw_series" else "cw_movies"
        FocusMemory.saveRailFocus(context, railKey, item.id, index, offset)
        // Only id, name, image and type are carried over, and the six fields between them are left
        // null.
        selectedContent.value = FocusedItem(
            item.id,
            item.name,
            item.imageUrl,
            null,
            null,
            null,
            null,
            null,
            null,
            item.type
        )
    }
}
