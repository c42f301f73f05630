/*
 * Renders one movie rail in a lazy list, given the rail's position. It looks up the rail by index
 * and starts a per-index effect on the view model. It then works out whether this row takes
 * initial focus and which item, if any, shows as selected. Last, it builds callbacks that are kept
 * across recompositions and passes all of it to MoviesRailRow.
 */
package app.category

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import app.adult.HomeListContent
import app.image.CronetImageLoader
import app.navigation2.GridFocusTarget
import app.player.ui.RailActionHandler
import app.player.ui.StateLambda

class RailItemContent(
    val onItemClick: Function1<Any?, Any?>,
    val favorites: MutableState<Any?>,
    val titles: MutableState<Any?>,
    val rails: MutableState<List<CategoryRail>>,
    val expanded: MutableState<Boolean>,
    val showSelected: MutableState<Boolean>,
    val selectedRail: MutableState<Any?>,
    val selectedItem: MutableState<Any?>,
    val navigator: CronetImageLoader,
    val context: Context,
    val focusRequester: FocusRequester,
    val selection: GridFocusTarget?,
    val owner: MoviesViewModel,
    val listState: LazyListState,
) {
    @Composable
    operator fun invoke(itemsIndexed: LazyItemScope, index: Int) {
        // index must be inside rails.value; a shorter list throws IndexOutOfBoundsException.
        val rail = rails.value[index]

        // Trigger when the rail becomes visible (or index changes).
        LaunchedEffect(index) {
            // Keyed on index alone, so changing rails without changing index does not restart this
            // effect.
            whenMoviesET(owner, index)
        }

        screenTitle(rail.categoryName)

        val firstRailId = index == 0
        val expandedState = expanded.value
        val selectionVal = selection
        // Only the first rail gets the focus requester, and only when there is no selection to
        // restore, so initial focus does not compete with a restored selection.
        val requester = if (index == 0 && selectionVal == null) {
            focusRequester
        } else {
            null
        }
        var selectedId: Any? = null

        // An item is marked selected only while showSelected is on and the saved selection's
        // category equals this rail's category. Otherwise selectedId stays null.
        if (showSelected.value && selectionVal != null && selectionVal.categoryId == rail.categoryId) {
            selectedId = selectionVal.itemId
        }

        // Each callback is rebuilt only when its remember keys change, so recompositions with the
        // same inputs reuse the same instances.
        val onClick = remember(context, rail, listState, onItemClick) {
            HomeListContent(onItemClick, context, rail, listState, 6)
        }
        val onAction = remember(index, owner) {
            RailActionHandler(index, owner, selectedRail, selectedItem, 3)
        }
        val isFavorite = remember(owner) { RailItemHandler(owner, 0) }
        val onFavoritesChanged = remember(favorites, titles) { StateLambda(favorites, titles, 2) }
        // Title lookup reuses RailCallback branch 1 over the titles state.
        val titleFor = remember(titles) { RailCallback(1, titles) }
        val onToggleFavorite = remember(owner) { RailItemHandler(owner, 1) }

        MoviesRailRow(
            index,
            rail.kind,
            rail.items,
            rail.status,
            navigator,
            firstRailId,
            expandedState,
            requester,
            selectedId,
            onClick,
            onAction,
            isFavorite,
            onFavoritesChanged,
            titleFor,
            onToggleFavorite,
        )
    }
}
