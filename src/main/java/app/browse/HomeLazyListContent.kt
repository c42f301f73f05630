/*
 * Emits the home screen's lazy-list content in a fixed order: a last-played header and row when
 * there is history, an error message when no rails exist, then one section per rail. The same
 * focus state, image loader and item callbacks are passed to the last-played section and to every
 * rail section.
 */
package app.browse

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import app.image.CronetImageLoader
import app.scope.ContinueWatchingItem

fun LazyListScope.homeLazyListContent(
    lastPlayedItems: List<ContinueWatchingItem>,
    rails: List<HomeRail>,
    errorMessage: String?,
    contentType: BrowseContentType,
    imageLoader: CronetImageLoader,
    onItemLongPress: (BrowseItem) -> Unit,
    focusState: HomeFocusState,
    onRetry: () -> Unit,
    onMenuAction: (BrowseItem, String) -> Unit,
    onItemBack: (BrowseItem) -> Unit,
    onItemSelect: (BrowseItem) -> Unit,
    onRailFocused: (HomeRail) -> Unit,
) {
    // The header and the row are separate items, and both are skipped for an empty list, so no
    // heading appears without cards.
    if (lastPlayedItems.isNotEmpty()) {
        item(key = "last-played-header") {
            LastPlayedHeader()
        }
        item(key = "last-played-row") {
            LastPlayedSection(
                contentType = contentType,
                items = lastPlayedItems,
                imageLoader = imageLoader,
                onLongPress = onItemLongPress,
                focusState = focusState,
                onRetry = onRetry,
                onMenuAction = onMenuAction,
                onBack = onItemBack,
                onSelect = onItemSelect,
            )
        }
    }
    // The error shows only when there are no rails. If any rail exists, the message is not shown,
    // and with no rails and a null error nothing appears after last-played.
    if (rails.isEmpty() && errorMessage != null) {
        item(key = "home-error") {
            Box(
                modifier = Modifier.fillMaxWidth().padding(Spacing.screenHorizontal, Spacing.xxxxl),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    errorMessage,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    textAlign = TextAlign.Center,
                )
            }
        }
    }
    // Rail ids key these items and must be unique. They also share one key space with the fixed
    // keys above, so no rail may use those keys.
    items(rails, key = { it.id }) { rail ->
        HomeRailSection(
            rail = rail,
            onFocused = onRailFocused,
            focusState = focusState,
            contentType = contentType,
            imageLoader = imageLoader,
            onItemLongPress = onItemLongPress,
            onRetry = onRetry,
            onMenuAction = onMenuAction,
            onItemBack = onItemBack,
            onItemSelect = onItemSelect,
        )
    }
}
