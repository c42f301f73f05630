/*
 * Puts three view-model actions behind one function type, chosen by kind. Kind 0 answers favourite
 * status and kind 1 answers watched status. Any other kind launches saveSeriesEntry in the view
 * model's scope and returns Unit at once.
 */
package app.series

import androidx.lifecycle.viewModelScope
import favorites.ContentType
import app.watched.MediaType
import com.drareza.data.model.SeriesItem
import kotlinx.coroutines.launch

/**
 * Callbacks handed to SeriesRail: favourite lookup, watched lookup and saving a series.
 */
class RailCallbacks(
    private val kind: Int,
    private val viewModel: SeriesViewModel
) : (Any?) -> Any {
    /**
     * The argument is cast unchecked: a String id for kinds 0 and 1, and a SeriesItem otherwise. A
     * wrong type throws ClassCastException.
     */
    override fun invoke(p0: Any?): Any = when (kind) {
        0 -> {
            val seriesId = p0 as String
            // Read only to observe refreshSignal
            viewModel.refreshSignal.value
            viewModel.favoritesManager.isFavorite(seriesId, ContentType.SERIES)
        }
        1 -> {
            val seriesId = p0 as String
            viewModel.watchedManager.isWatched(seriesId, MediaType.SERIES)
        }
        else -> {
            val series = p0 as SeriesItem
            viewModel.viewModelScope.launch {
                viewModel.saveSeriesEntry(series)
            }
            Unit
        }
    }
}
