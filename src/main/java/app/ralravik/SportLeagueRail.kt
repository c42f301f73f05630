/*
 * Renders one league as a horizontal rail of event cards inside the sport list. Its click callback
 * saves focus and starts playback through EventClickHandler, and its focus callback records the
 * focused event in shared state. The rail's position in the list decides two things: its shading,
 * and whether it receives the screen's initial focus requester. A saved GridFocusTarget can send
 * focus back to a specific event, but only in the full layout, while restoreFocus is set and when
 * the target's category matches this rail.
 */
package app.ralravik

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import android.content.Context
import app.navigation2.GridFocusTarget
import ralravik.SportEventItem
import ralravik.SportEventRail

@Composable
fun LazyItemScope.SportLeagueRail(
    league: SportEventRail,
    index: Int,
    compact: Boolean,
    selectedLeagueId: GridFocusTarget?,
    railsFocusRequester: FocusRequester,
    categoryKey: String,
    context: Context,
    listState: LazyListState,
    liveOnly: Boolean,
    vm: RalraVikViewModel,
    onNavigateToPlayer: (String) -> Unit,
    showHeaders: Boolean,
    showPill: MutableState<Boolean>,
    restoreFocus: MutableState<Boolean>,
    focusedEvent: MutableState<SportEventItem?>
) {
        // The callback is rebuilt only when one of these inputs changes. Keying on categoryKey
        // keeps each rail saving focus under its own category.
        val onItemClick = remember(context, categoryKey, listState, liveOnly, vm, onNavigateToPlayer, showHeaders) {
            EventClickHandler(
                context = context,
                categoryKey = categoryKey,
                listState = listState,
                liveOnly = liveOnly,
                vm = vm,
                onNavigateToPlayer = onNavigateToPlayer,
                showHeaders = showHeaders
            )
        }
        // Remembered without keys, so the same lambda, bound to the focusedEvent state passed in
        // at first composition, is reused on recomposition.
        val onFocusItem = remember { { event: SportEventItem -> focusedEvent.value = event } }
        // Odd indexes are shaded, so index 3 gives dark = true. The initial focus requester goes
        // only to rail 0 when there is no saved target. Restoring a saved item is skipped in
        // compact mode.
        sportsTabContent(
            title = league.leagueName,
            dark = index % 2 == 1,
            items = league.events,
            isFirst = index == 0,
            showPill = showPill.value,
            compact = compact,
            initialFocusRequester = if (index == 0 && selectedLeagueId == null) railsFocusRequester else null,
            initialFocusedItemId = if (!compact && restoreFocus.value && selectedLeagueId?.categoryId == categoryKey) selectedLeagueId?.itemId else null,
            onItemClick = onItemClick,
            onFocusItem = onFocusItem
        )
}
