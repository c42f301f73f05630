/*
 * Renders a column holding a see-more button built from a page size and a header callback. A top
 * gap appears depending on the cards' captions.
 */
package app.browse

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

class HomeListContent(
    private val items: List<BrowseCard>,
    private val pageSize: Int,
    private val header: () -> Unit,
) {
    @Composable
    fun LazyItemScope.renderItem() {
        Column {
            // Spacer only when at least one card has a caption
            val hasCaptions = items.any { !it.caption.isNullOrBlank() }
            if (hasCaptions) {
                Spacer(Modifier.height(22.dp))
            }
            SeeMoreButton(pageSize, header)
        }
    }
}
