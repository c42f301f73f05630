package app.adult

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import app.focus.RowFocusState
import com.drareza.data.model.LiveChannel

/** Content of a rail's LazyRow: one card per title, then a "see more" card when more titles remain. */
internal fun LazyListScope.railsLazyRow(
    titles: List<LiveChannel>,
    seeMoreCount: Int,
    focusState: RowFocusState,
    onTagClick: (String, String) -> Unit,
    onTitleClick: (LiveChannel) -> Unit,
    onSeeMore: () -> Unit,
) {
    // Keyed by streamId, so ids must be unique within a row. LazyRow rejects duplicate keys.
    items(titles, key = { it.streamId }) { title ->
        AdultTitleCard(
            title = title,
            focusState = focusState,
            onTagClick = onTagClick,
            onClick = onTitleClick,
        )
    }
    // The "see more" card is left out when the count is zero or negative.
    if (seeMoreCount > 0) {
        item(key = "see-more") {
            showMoreButton(remaining = seeMoreCount, onClick = onSeeMore)
        }
    }
}
