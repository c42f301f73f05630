/*
 * Composes one category rail. It starts a per-rail focus job, draws the header, and passes
 * SeriesRail the rail's items along with focus, highlight and callback wiring built from the
 * shared states. Only rail 0 gets the focus requester, and only when no series is selected. The
 * highlight id is set only while selection is active and the selected target belongs to this rail.
 * Item focus writes the rail index and item index into shared state.
 */
package app.series

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import app.image.CronetImageLoader
import app.navigation2.GridFocusTarget
import com.drareza.data.model.SeriesItem

// Helper class to render rail item with LaunchedEffect
class RailItemContent(
    private val viewModel: SeriesViewModel,
    private val imageLoader: CronetImageLoader,
    private val selectedSeries: GridFocusTarget?,
    private val focusRequester: FocusRequester,
    private val context: Context,
    private val listState: LazyListState,
    private val onSeriesClick: (SeriesItem) -> Unit,
    private val rails: MutableState<List<CategoryRail>>,
    private val isRailFocused: MutableState<Boolean>,
    private val isSelectionActive: MutableState<Boolean>,
    private val focusedRailIndex: MutableState<Int>,
    private val focusedItemIndex: MutableState<Int>,
    private val seriesMap: MutableState<Map<String, SeriesItem>>
) {
    @Composable
    fun Content(scope: LazyItemScope, index: Int) {
        // Reads the current rails list on each composition. The index must be in bounds, which
        // holds when the caller's item count comes from this same list's size.
        val rail = rails.value[index]
        val railIndex = index

                // Launch LaunchedEffect
                LaunchedEffect(railIndex) {
                    // Keyed on the rail index, so the job is cancelled and restarted only when
                    // this slot's index changes, not on every recomposition.
                    RailFocusJob(viewModel, railIndex).run()
                }

                SectionHeader(rail.categoryName)

                val focusId = if (railIndex == 0 && selectedSeries == null) focusRequester else null
                val shouldHighlight = isSelectionActive.value && selectedSeries?.categoryId == rail.categoryId
                val highlightId = if (shouldHighlight) selectedSeries?.itemId else null

                // The lambda only forwards to onSeriesClick. Remembering it with these keys keeps
                // the same instance across recompositions until one of the keys changes.
                val onItemClick = remember(context, rail, listState, onSeriesClick) {
                    { item: SeriesItem -> onSeriesClick(item) }
                }

                // Records this rail and the given item as the focused position
                val onItemFocused = remember(railIndex, viewModel) {
                    { itemIndex: Int, _: Any? ->
                        focusedRailIndex.value = railIndex
                        focusedItemIndex.value = itemIndex
                    }
                }

                // Each kind selects a different RailCallbacks branch. They are remembered per view
                // model, so SeriesRail receives the same function instances across recompositions.
                val isFavorite = remember(viewModel) { RailCallbacks(0, viewModel) }
                val isWatched = remember(viewModel) { RailCallbacks(1, viewModel) }
                val onSaveSeries = remember(viewModel) { RailCallbacks(2, viewModel) }

                // Always call SeriesRail
                SeriesRail(
                    railIndex = railIndex,
                    type = rail.type,
                    items = rail.items,
                    isLoaded = rail.isLoaded,
                    imageLoader = imageLoader,
                    isFirstRail = railIndex == 0,
                    isParentFocused = isRailFocused.value,
                    focusRequester = focusId,
                    selectedSeriesId = highlightId,
                    onItemClick = onItemClick,
                    onItemFocused = onItemFocused,
                    isFavorite = isFavorite,
                    isWatched = isWatched,
                    seriesMap = seriesMap.value,
                    onSaveSeries = onSaveSeries
                )
    }
}
