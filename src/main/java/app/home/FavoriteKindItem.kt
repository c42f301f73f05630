/*
 * Renders the favorites row for one message group kind inside a lazy list. It passes the row its
 * cards, the image loader, the expansion flag and the items map, together with handler objects
 * built from the owner and the callbacks. Each handler is remembered, so it is reused until one of
 * its keys changes. The position handler gets a folder string derived from the kind name, so each
 * kind supplies its own key.
 */
package app.home

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import handlers.FavoritesPositionHandler
import app.image.CronetImageLoader

internal class FavoriteKindItem(
    private val kind: MessageGroup,
    private val items: List<CardItem>,
    private val imageLoader: CronetImageLoader,
    private val owner: HomeViewModel,
    private val enabled: Boolean,
    private val onItemClick: (CardItem) -> Unit,
    private val onItemLongClick: (CardItem) -> Unit,
    private val onDismiss: (CardItem) -> Unit,
    private val context: Context,
    private val listState: LazyListState,
    private val expanded: MutableState<Boolean>,
    private val itemsState: MutableState<Map<*, *>>,
    private val titleState: MutableState<*>,
    private val listState2: MutableState<*>,
    private val serverState: MutableState<*>,
    private val counterState: MutableState<*>,
    private val streamState: MutableState<*>,
    private val scrollState: MutableState<*>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // Key of this kind's favorites
        val folder = "fav_" + kind.name
        // The last two arguments are always null from this caller.
        FavoritesRow(
            items,
            imageLoader,
            expanded.value,
            itemsState.value,
            remember(owner) { HomeItemHandler(owner, 0) },
            remember(enabled, owner, onItemClick, onItemLongClick, onDismiss) {
                HomeContentHandler(
                    enabled,
                    owner,
                    onItemClick,
                    onItemLongClick,
                    onDismiss,
                    titleState,
                    listState2,
                    serverState,
                    counterState,
                    streamState,
                )
            },
            remember(context, folder, listState, owner) {
                FavoritesPositionHandler(context, folder, listState, owner, scrollState)
            },
            remember(owner) { HomeItemHandler(owner, 1) },
            null,
            null,
        )
    }
}
