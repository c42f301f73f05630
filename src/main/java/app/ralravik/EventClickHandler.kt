/*
 * Builds the click callback for a sport event. Before any playback, it saves the event id and the
 * list's first visible index and offset under the "live_sport" key and the given category. It then
 * hands the event to one of three view-model playback calls.
 */
package app.ralravik

import android.content.Context
import androidx.compose.foundation.lazy.LazyListState
import app.navigation2.FocusMemory.saveCategoryFocus as saveGridFocus
import ralravik.SportEventItem

fun EventClickHandler(
    context: Context,
    categoryKey: String,
    listState: LazyListState,
    liveOnly: Boolean,
    vm: RalraVikViewModel,
    onNavigateToPlayer: (String) -> Unit,
    showHeaders: Boolean
): (SportEventItem) -> Unit = { event ->
    // Remember where the list was so focus can return to this event.
    saveGridFocus(
        context,
        "live_sport",
        categoryKey,
        event.apiId,
        listState.firstVisibleItemIndex,
        listState.firstVisibleItemScrollOffset
    )
    if (liveOnly) {
        // liveOnly is checked first, so showHeaders matters only for events shown outside the
        // live-only mode.
        vm.playLiveEvent(event, onNavigateToPlayer)
    } else if (showHeaders) {
        vm.playEventWithHeaders(event, onNavigateToPlayer)
    } else {
        vm.playEvent(event, onNavigateToPlayer)
    }
}
