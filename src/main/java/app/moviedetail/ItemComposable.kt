/*
 * Adds a single action card to a lazy list. It focuses through focusRequester, or through
 * fallbackFocusRequester when that is null.
 */
package app.moviedetail

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester

fun LazyListScope.filmographyActionItem(
    count: Int,
    person: PersonFilmography,
    onPersonAction: (Int, String) -> Unit,
    focusRequester: FocusRequester?,
    fallbackFocusRequester: FocusRequester,
    upFocusRequester: FocusRequester
) {
    item {
        // A click passes the person's tmdbId and name. The lambda is rebuilt only when the handler
        // or the person changes.
        val onClick = remember(onPersonAction, person) { { onPersonAction(person.tmdbId, person.name) } }
        FilmographyActionCard(count, onClick, focusRequester ?: fallbackFocusRequester, upFocusRequester)
    }
}
