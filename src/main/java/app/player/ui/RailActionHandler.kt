/*
 * Runs on focus of a rail item with the item's index and the item. Options holds the row index,
 * data the view model, line a MutableState of the focused row and title a MutableState of the
 * focused summary. Each call first records the row, then may claim the row in the view model's
 * loadingRows, derive the next page URL and launch loadRowPage, or mark the row complete. It then
 * prefetches the following three rows and finally writes a summary built from the item. On the
 * launch path this handler never removes the claimed index itself.
 */
package app.player.ui

import androidx.compose.runtime.MutableState
import androidx.lifecycle.viewModelScope
import app.category.FocusedMovie
import app.category.MovieRail
import app.category.MoviesViewModel
import app.series.CategoryRail
import app.series.FocusedItem
import app.series.SeriesViewModel
import com.drareza.data.model.SeriesItem
import com.drareza.data.model.VodMovie
import com.drareza.data.model.VodRailItem
import kotlinx.coroutines.launch

/**
 * Handles focus on an item of a catalogue rail: stores the focused row and item,
 * loads the next page of the row near its end and prefetches the following rows.
 * Kind 3 serves the movie rails, any other kind the series rails.
 */
class RailActionHandler(private val options: Int, val data: Any?, private val line: Any?, private val title: Any?, val kind: Int) : Function2<Int, Any, Unit> {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(index: Int, item: Any) {
        when (kind) {
            3 -> {
                // A VodRailItem supplies item.id for both id and tmdbId, while a VodMovie uses
                // streamId and tmdbId separately.
                val id = when (item) {
                    is VodRailItem -> item.id
                    is VodMovie -> item.streamId
                    else -> null
                }
                val tmdbId = when (item) {
                    is VodRailItem -> item.id
                    is VodMovie -> item.tmdbId
                    else -> null
                }
                val type = when (item) {
                    is VodRailItem -> item.type
                    is VodMovie -> "movie"
                    else -> ""
                }
                // Item attributes; the map is not used further
                mapOf("id" to id, "tmdbId" to tmdbId, "type" to type)
                // The focused row is recorded before any loading, so it is updated even when the
                // row index is out of range.
                val rowIndex = options
                (line as MutableState<Int>).value = rowIndex
                val viewModel = data as MoviesViewModel
                val rows = viewModel.rows
                // getOrNull turns an out-of-range or negative row index into a skip of both
                // loading and prefetching.
                val row: MovieRail? = rows.value.getOrNull(rowIndex)
                if (row != null) {
                    val size = row.items.size
                    // Load threshold: with 20 items, focusing index 14 or later (20 - 6) starts a
                    // next-page request while hasMore is set.
                    if (index >= size - 6 && row.hasMore) {
                        val loadingRows = viewModel.loadingRows
                        // The load goes ahead only when add reports the index as newly added, so a
                        // row already present in loadingRows is not requested twice.
                        if (loadingRows.add(rowIndex)) {
                            // The row is read again after claiming it; if it has gone, the claim
                            // is released.
                            val current: MovieRail? = rows.value.getOrNull(rowIndex)
                            if (current == null) {
                                loadingRows.remove(rowIndex)
                            } else if (current.hasMore) {
                                // Example: page 3 of 5 gives nextPage 4 and suffix "04", so a URL
                                // ending "_03.json" becomes "_04.json". A URL without that ending
                                // is left unchanged by the replace.
                                if (current.page < current.totalPages) {
                                    val nextPage = current.page + 1
                                    val pageSuffix = nextPage.toString().padStart(2, '0')
                                    val nextUrl = Regex("_\\d+\\.json$").replace(current.url, "_" + pageSuffix + ".json")
                                    // Launching on viewModelScope lets the load outlive this call
                                    // and ties its cancellation to the view model.
                                    viewModel.viewModelScope.launch {
                                        viewModel.loadRowPage(nextUrl, current, rowIndex, nextPage)
                                    }
                                } else {
                                    // Once the last page has been reached, the claim is released
                                    // and the row is marked complete.
                                    loadingRows.remove(rowIndex)
                                    viewModel.markRowComplete(rowIndex)
                                }
                            } else {
                                loadingRows.remove(rowIndex)
                                viewModel.markRowComplete(rowIndex)
                            }
                        }
                    }
                    // Prefetch threshold: with 20 items, index 17 or later prefetches rows +1 to
                    // +3, and those indexes are passed on unchecked.
                    if (index >= size - 3) {
                        viewModel.prefetchRow(rowIndex + 1)
                        viewModel.prefetchRow(rowIndex + 2)
                        viewModel.prefetchRow(rowIndex + 3)
                    }
                }
                // A VodRailItem fills only id, title, duration and type. A VodMovie's releaseDate
                // is cut to its first four characters.
                val focused = when (item) {
                    is VodRailItem -> FocusedMovie(
                        null, item.id, item.title, null, null, null, item.duration, null, null, item.type, item.id
                    )
                    is VodMovie -> FocusedMovie(
                        item.rating5Based, item.streamId, item.name, item.landscapeImage, item.rating,
                        item.releaseDate?.take(4), item.duration, item.genre, item.plot, "movie", item.tmdbId
                    )
                    else -> null
                }
                (title as MutableState<FocusedMovie?>).value = focused
            }
            else -> {
                val rowIndex = options
                (line as MutableState<Int>).value = rowIndex
                val viewModel = data as SeriesViewModel
                val rows = viewModel.rows
                val row: CategoryRail? = rows.value.getOrNull(rowIndex)
                if (row != null) {
                    // Series rails load closer to the end: with 20 items, only index 18 or later
                    // triggers a request.
                    if (index >= row.items.size - 2 && row.hasMore) {
                        val loadingRows = viewModel.loadingRows
                        if (loadingRows.add(rowIndex)) {
                            val current: CategoryRail? = rows.value.getOrNull(rowIndex)
                            if (current == null) {
                                loadingRows.remove(rowIndex)
                            } else if (current.hasMore) {
                                if (current.page < current.totalPages) {
                                    val nextPage = current.page + 1
                                    val pageSuffix = nextPage.toString().padStart(2, '0')
                                    val nextUrl = Regex("_\\d+\\.json$").replace(current.url, "_" + pageSuffix + ".json")
                                    viewModel.viewModelScope.launch {
                                        // The argument order here differs from that of the movie
                                        // loadRowPage call.
                                        viewModel.loadRowPage(nextUrl, rowIndex, nextPage, current)
                                    }
                                } else {
                                    loadingRows.remove(rowIndex)
                                    viewModel.markRowComplete(rowIndex)
                                }
                            } else {
                                loadingRows.remove(rowIndex)
                                viewModel.markRowComplete(rowIndex)
                            }
                        }
                    }
                    // A row was found only for a valid non-negative index, so this check always
                    // passes and series rails prefetch on every focus.
                    if (rowIndex >= 0) {
                        viewModel.prefetchRow(rowIndex + 1)
                        viewModel.prefetchRow(2 + rowIndex)
                        viewModel.prefetchRow(rowIndex + 3)
                    }
                }
                val focused = if (item is SeriesItem) {
                    // The first backdrop is preferred, and cover is used when the backdrop list is
                    // null or empty.
                    val image = item.backdropPath?.firstOrNull() ?: item.cover
                    FocusedItem(
                        item.seriesId, item.name, image, item.rating, item.rating5Based,
                        item.releaseDate?.take(4), item.genre, item.plot
                    )
                } else {
                    // Focusing anything other than a SeriesItem clears the focused summary.
                    null
                }
                (title as MutableState<FocusedItem?>).value = focused
            }
        }
    }
}
