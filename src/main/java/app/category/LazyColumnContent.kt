/*
 * Fills the category screen's lazy column with one row per entry in railsState, followed by one
 * trailing item. Every row is drawn by a single RailItemContent that shares all the passed states
 * and callbacks.
 */
package app.category

import app.image.CronetImageLoader
import app.viewmodel.CategoryViewModel
import com.drareza.data.model.SeriesItem
import com.drareza.data.model.VodMovie
import android.content.Context
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.focus.FocusRequester

class LazyColumnContent(
    val contentCallback: (Int) -> Unit,
    val railsState: MutableState<List<Any?>>,
    val favoritesState: MutableState<SnapshotStateMap<String, ScreenNavigationEffect>>,
    val progressState: MutableState<SnapshotStateMap<String, ScreenNavigationEffect>>,
    val titleState: MutableState<Map<String, SeriesItem>>,
    val hiddenState: MutableState<Map<String, VodMovie>>,
    val selectedState: MutableState<Map<String, ScreenNavigationEffect>>,
    val watchedState: MutableState<Map<String, ScreenNavigationEffect>>,
    val imageLoader: CronetImageLoader,
    val context: Context,
    val focusModifier: FocusRequester,
    val viewModel: CategoryViewModel,
    val navigator: CategoryNavigator,
    val listState: LazyListState,
) : Function1<LazyListScope, Unit> {
    override fun invoke(lazyColumn: LazyListScope) {
        // The row count is read from railsState each time this content runs, and rows are emitted
        // for exactly that many indices.
        val railsCount = railsState.value.size
        // Passed in the key position of items, so each row is keyed by what this returns for its
        // index rather than by position.
        val rowState: (Int) -> Any = RailCallback(0, railsState)
        // One RailItemContent is built per run and shared by all rows, and the lazy list gives it
        // each row's index.
        val contentItems: RailItemContent =
            RailItemContent(
                contentCallback,
                favoritesState,
                progressState,
                railsState,
                titleState,
                hiddenState,
                selectedState,
                watchedState,
                imageLoader,
                context,
                focusModifier,
                viewModel,
                navigator,
                listState,
            )
        lazyColumn.items(
            railsCount,
            rowState,
            itemContent = composableLambdaInstance(1245010919, true, contentItems),
        )
        // Added after the rails with no key and no content type, so it always sits last.
        lazyColumn.item(
            null,
            null,
            LongCard.lambda1,
        )
    }
}
