/*
 * Builds the items of one event row inside a lazy list: one card per event, keyed by its API id,
 * followed by a closing section marker keyed by the tag. The selected card takes the external
 * focus requester; if no card is selected, the first card can take a separate one so the row is
 * focusable from outside.
 */
package app.ralravik

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import ralravik.SportEventItem

/**
 * Implements (LazyListScope) -> Unit so an instance can be passed directly as lazy list content.
 */
internal class EventRowContent(
    private val events: List<SportEventItem>,
    private val tag: String,
    private val selectedIndex: Int,
    private val focusRequester: FocusRequester,
    private val focusFirstItem: Boolean,
    private val focusFirst: FocusRequester?,
    private val isTv: Boolean,
    private val isLive: Boolean,
    private val onEventClick: (SportEventItem) -> Unit,
    private val onChannelClick: (SportEventItem) -> Unit
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        // apiId values must be unique within the list, since lazy list keys must not repeat.
        scope.items(
            count = events.size,
            key = { index -> events[index].apiId },
        ) { index ->
            val event = events[index]
            // A selectedIndex outside 0 until events.size, such as -1, selects no card.
            val isSelected = index == selectedIndex

            // The selected item takes [focusRequester]; otherwise the first item may take [focusFirst].
            val itemModifier = Modifier.then(
                when {
                    isSelected -> Modifier.focusRequester(focusRequester)
                    // Index 0 gets focusFirst only when it is not also the selected card.
                    focusFirstItem && index == 0 && focusFirst != null -> Modifier.focusRequester(focusFirst)
                    else -> Modifier
                },
            )

            EventCard(
                event = event,
                isTv = isTv,
                isLive = isLive,
                modifier = itemModifier,
                onCardClick = { onEventClick(event) },
                onChannelClick = { onChannelClick(event) },
            )
        }
        // Each row needs a distinct tag, so the end keys stay unique when several rows share one
        // list.
        scope.item(key = "end_$tag") {
            SectionEnd(tag = tag)
        }
    }
}
