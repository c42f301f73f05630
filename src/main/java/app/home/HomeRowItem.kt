/*
 * Renders the live-week rail for one lazy list item from the caller's last-watched list and
 * refreshing flag. Handlers are created through remember and rebuilt only when their keys change.
 * ItemPlayHandler receives five shared states to write into, LastWatchedSelectAction receives the
 * focused-item state, and a CloseTask is tied to the focus requester. Reading both state values
 * inside invoke makes this composable recompose when either one changes.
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

internal class HomeRowItem(
    private val catalogSource: CronetImageLoader,
    private val showLabels: Boolean,
    private val viewModel: HomeViewModel,
    private val onOpen: (String) -> Unit,
    private val context: Context,
    private val navigator: LazyListState,
    private val scope: FocusRequester,
    private val lastWatchedState: MutableState<List<LastWatchedItem>>,
    private val refreshingState: MutableState<Boolean>,
    private val movieState: MutableState<String?>,
    private val seriesState: MutableState<String?>,
    private val continueState: MutableState<Boolean>,
    private val favoritesState: MutableState<Boolean>,
    private val historyState: MutableState<String?>,
    private val settingsState: MutableState<FocusedItem?>,
) : CardContent<LazyItemScope> {

    @Composable
    override fun invoke(item: LazyItemScope) {
        val items = this.lastWatchedState.value
        val isRefreshing = this.refreshingState.value
        // The remember keys cover only the plain values, and the MutableState objects are passed
        // by reference, so later value changes reach the handler without rebuilding it.
        val onItemClick = remember(showLabels, viewModel, onOpen) {
            ItemPlayHandler(
                showLabels,
                viewModel,
                onOpen,
                movieState,
                seriesState,
                continueState,
                favoritesState,
                historyState,
            )
        }
        val cursorY = remember(context, navigator, viewModel) {
            LastWatchedSelectAction(context, navigator, viewModel, settingsState)
        }
        val projection = remember(viewModel) { HomeItemHandler(viewModel, 6) }
        // Unlike the continue-watching rail, this rail always gets a close callback, whatever the
        // list contents.
        val errorHandler: (() -> Unit)? = remember(scope) { CloseTask(scope, 2) }
        renderLiveWeekRail(
            items = items,
            catalogSource = catalogSource,
            isRefreshing = isRefreshing,
            onItemClick = onItemClick,
            cursorY = cursorY,
            projection = projection,
            errorHandler = errorHandler,
            blockAlias = null,
        )
    }
}
