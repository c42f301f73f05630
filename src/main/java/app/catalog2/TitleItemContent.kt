/*
 * Renders a list header from title and adds the result count when hasTitle is false.
 */
package app.catalog2

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

class TitleItemContent(
    private val title: String,
    private val hasTitle: Boolean,
    private val resultCount: Int,
) : @Composable LazyItemScope.() -> Unit {
    @Composable
    override fun invoke(interior: LazyItemScope) {
        var headerText = title
        // Without a fixed title the result count is appended
        if (!hasTitle) {
            val count = resultCount
            // Example: title "News" with count 1 gives "News - 1 result", and count 0 gives "News
            // - 0 results".
            headerText = "$headerText - " + if (count == 1) "1 result" else "$count results"
        }
        HeaderText(text = headerText)
    }
}
