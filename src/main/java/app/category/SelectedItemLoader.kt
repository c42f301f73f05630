/*
 * Restores the selected item from a saved selection. It finds the rail whose categoryId matches,
 * then the item whose itemKey equals the saved itemId, and maps that item to RailItemDetails. The
 * result goes into loadedItem and then into selectedItem. If the selection, rail, item list or
 * item is missing, the function returns early and neither state changes.
 */
package app.category

import androidx.compose.runtime.MutableState
import app.navigation2.GridFocusTarget
import com.drareza.data.model.VodMovie
import com.drareza.data.model.VodRailItem

class SelectedItemLoader(
    val selection: GridFocusTarget?,
    val rails: MutableState<List<CategoryRail>>,
    val loadedItem: MutableState<RailItemDetails?>,
    val selectedItem: MutableState<RailItemDetails?>,
) {

    suspend operator fun invoke() {
        val target = selection ?: return
        val rail = rails.value.firstOrNull { it.categoryId == target.categoryId } ?: return
        val items = rail.items ?: return
        // Only the first matching item is used, so duplicate keys resolve to the earliest one in
        // the rail.
        val match = items.firstOrNull { itemKey(it) == target.itemId } ?: return

        val details: RailItemDetails? = when (match) {
            is VodRailItem -> RailItemDetails(
                null,
                match.id,
                match.title,
                null,
                null,
                null,
                match.duration,
                null,
                null,
                match.type,
                match.id,
            )

            is VodMovie -> {
                var year: String? = null
                val releaseDate = match.releaseDate
                if (releaseDate != null) {
                    // For "2019-05-01" this gives "2019"; a string shorter than four characters is
                    // kept whole.
                    year = releaseDate.take(4)
                }
                RailItemDetails(
                    match.rating5Based,
                    match.streamId,
                    match.name,
                    match.landscapeImage,
                    match.rating,
                    year,
                    match.duration,
                    match.genre,
                    match.plot,
                    "movie",
                    match.tmdbId,
                )
            }

            else -> null
        }
        // An item of any other type sets both states to null. selectedItem is copied from
        // loadedItem, so it is written second.
        loadedItem.value = details
        selectedItem.value = loadedItem.value
    }
}
