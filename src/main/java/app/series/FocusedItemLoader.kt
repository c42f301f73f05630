/*
 * Finds the focused target's rail by category id, then the SeriesItem in that rail by series id.
 * It builds a FocusedItem from that series and writes it to both states. If the target, the rail
 * or the series is missing, it returns early and both states keep their previous values.
 */
package app.series

import androidx.compose.runtime.MutableState
import app.navigation2.GridFocusTarget
import com.drareza.data.model.SeriesItem

// Loads the focused series item's details into the given states
fun loadFocusedItem(
    focusedSeries: GridFocusTarget?,
    rails: MutableState<List<CategoryRail>>,
    focusedItemState: MutableState<FocusedItem?>,
    focusedItemOutput: MutableState<FocusedItem?>
) {
    if (focusedSeries == null) {
        return
    }

    val focusedRail = rails.value.find { it.categoryId == focusedSeries.categoryId } ?: return

    // Entries that are not SeriesItem are skipped, so a match needs both the right type and the
    // right id.
    val series = focusedRail.items
        .filterIsInstance<SeriesItem>()
        .find { it.seriesId == focusedSeries.itemId } ?: return

    // The backdrop falls back to the cover when the list is null or empty. The year is the first
    // four characters of the release date, so "2019-05-01" gives "2019".
    focusedItemState.value = FocusedItem(
        id = series.seriesId,
        title = series.name,
        backdropUrl = series.backdropPath?.firstOrNull() ?: series.cover,
        rating = series.rating,
        rating5Based = series.rating5Based,
        year = series.releaseDate?.take(4),
        genre = series.genre,
        plot = series.plot
    )

    focusedItemOutput.value = focusedItemState.value
}
