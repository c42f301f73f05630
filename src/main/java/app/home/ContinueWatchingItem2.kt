/*
 * Renders the continue-watching rail for one lazy list item from the caller's Compose state and
 * hands the result to renderContinueWatchingRail. The entries come from movieState and the label
 * flag from seriesState. historyState and settingsState only decide whether a CloseTask callback
 * is supplied. Each handler is built through remember, so it survives recomposition and is rebuilt
 * only when its keys change.
 */
package app.home

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import app.image.CronetImageLoader

internal class ContinueWatchingItem2(
    private val catalogSource: CronetImageLoader,
    private val viewModel: HomeViewModel,
    private val onOpen: (String) -> Unit,
    private val context: Context,
    private val navigator: LazyListState,
    private val scope: FocusRequester,
    private val movieState: MutableState<Any?>,
    private val seriesState: MutableState<Any?>,
    private val favoritesState: MutableState<FocusedItem?>,
    private val historyState: MutableState<Any?>,
    private val settingsState: MutableState<Any?>,
) : CardContent<LazyItemScope> {

    @Composable
    override fun invoke(item: LazyItemScope) {
        // movieState must hold a List and seriesState a Boolean; any other value throws
        // ClassCastException during composition.
        val catalogSource = this.movieState.value as List<ContinueWatchingItem>
        val blockAlias = this.seriesState.value as Boolean
        val errorHandler = remember(viewModel, onOpen) { ContinueWatchingItemAction(viewModel, onOpen, 0) }
        val projection = remember(context, navigator) {
            ContinueWatchingSelectAction(context, navigator, favoritesState, 0)
        }
        val cursorY = remember(viewModel) { HomeItemHandler(viewModel, 5) }
        val items = this.historyState
        val onItemClick = this.settingsState
        // The callback exists only while both lists are empty: empty history and empty settings
        // give a CloseTask keyed on scope, and any non-empty list gives null.
        val isRefreshing: (() -> Unit)? =
            if ((items.value as List<*>).isEmpty() && (onItemClick.value as List<*>).isEmpty()) {
                remember(scope) { CloseTask(scope, 1) }
            } else null
        renderContinueWatchingRail(
            items = catalogSource,
            catalogSource = this.catalogSource,
            showLabels = blockAlias,
            onItemClick = errorHandler,
            cursorY = projection,
            projection = cursorY,
            errorHandler = isRefreshing,
            blockAlias = null,
        )
    }
}
