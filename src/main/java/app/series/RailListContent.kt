/*
 * Fills a LazyColumn with one item per category rail, followed by a 32dp spacer. Each item builds
 * a new RailItemContent from the shared states and composes it for its own index, so only rails
 * the list lays out are composed.
 */
package app.series

import android.content.Context
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.dp
import app.image.CronetImageLoader
import app.navigation2.GridFocusTarget
import com.drareza.data.model.SeriesItem

// Renders the rails inside the LazyColumn content lambda
class RailListContent(
    private val rails: MutableState<List<CategoryRail>>,
    private val viewModel: SeriesViewModel,
    private val imageLoader: CronetImageLoader,
    private val selectedSeries: GridFocusTarget?,
    private val focusRequester: FocusRequester,
    private val context: Context,
    private val listState: LazyListState,
    private val onSeriesClick: (SeriesItem) -> Unit,
    private val isRailFocused: MutableState<Boolean>,
    private val isSelectionActive: MutableState<Boolean>,
    private val focusedRailIndex: MutableState<Int>,
    private val focusedItemIndex: MutableState<Int>,
    private val seriesMap: MutableState<Map<String, SeriesItem>>
) : (LazyListScope) -> Unit {
    /**
     * The count is read from rails.value when this runs. Keys join the category id and the index,
     * so "action" at position 3 becomes "action_3". Two rails with the same category id at
     * different positions still get distinct keys. A rail that moves gets a new key, so its item
     * state is not carried to the new position.
     */
    override fun invoke(scope: LazyListScope) {
        // Render rails lazily - only compose visible rails
        scope.items(
            count = rails.value.size,
            key = { index -> "${rails.value[index].categoryId}_$index" },
            itemContent = { index ->
                RailItemContent(
                    viewModel,
                    imageLoader,
                    selectedSeries,
                    focusRequester,
                    context,
                    listState,
                    onSeriesClick,
                    rails,
                    isRailFocused,
                    isSelectionActive,
                    focusedRailIndex,
                    focusedItemIndex,
                    seriesMap
                ).Content(
                    this,
                    index
                )
            }
        )

        // Bottom spacing
        scope.item {
            // The spacer sits after the last rail and adds room below it when the list is scrolled
            // to the end.
            Spacer(
                modifier = Modifier.height(32.dp)
            )
        }
    }
}
