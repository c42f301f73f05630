/*
 * Supplies three builders for browse screens: a LazyGridScope extension that emits one
 * TitleGridCard per title plus an optional full-width loading row, a factory for an update lambda
 * that copies program-guide data and callbacks onto a ProgramGridView, and a LazyListScope
 * extension that emits RailCards. The builders mostly forward their arguments, and the cards and
 * the view handle focus, paging and drawing themselves.
 */
package app.browse

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import app.epg.view.ProgramGridView
import app.image.CronetImageLoader

/**
 * Every card gets the whole titles list, the grid state and onLoadMore along with its own title;
 * this builder starts no loading itself and only adds the indicator row when isLoadingMore is set.
 */
fun LazyGridScope.titleGridContent(
    titles: List<CardItem>,
    isLoadingMore: Boolean,
    contentType: BrowseContentType,
    imageLoader: CronetImageLoader,
    onTitleClick: (CardItem) -> Unit,
    onTitleFocused: (CardItem, Int) -> Unit,
    onTitleLongPress: (CardItem) -> Unit,
    onToggleFavorite: (CardItem) -> Unit,
    focusedKey: String,
    onNavigateUp: () -> Unit,
    gridState: LazyGridState,
    onLoadMore: () -> Unit,
) {
    // Title ids are the item keys, so they must be unique within titles, since the lazy grid
    // rejects duplicate keys.
    items(titles, key = { it.id }) { title ->
        TitleGridCard(
            title = title,
            titles = titles,
            contentType = contentType,
            imageLoader = imageLoader,
            onClick = onTitleClick,
            onFocused = onTitleFocused,
            onLongPress = onTitleLongPress,
            onToggleFavorite = onToggleFavorite,
            focusedKey = focusedKey,
            onNavigateUp = onNavigateUp,
            gridState = gridState,
            onLoadMore = onLoadMore,
        )
    }

    if (isLoadingMore) {
        // The indicator spans maxLineSpan, the full row width, so it sits on its own line below
        // the cards; its fixed key must not match any title id.
        item(
            key = "__loading_more__",
            span = { GridItemSpan(maxLineSpan) },
        ) {
            LoadingMoreIndicator()
        }
    }
}

/**
 * Returns a lambda instead of applying values at once, the shape an AndroidView update block
 * takes. Each call overwrites all twelve properties on the view, then posts requestLayout to the
 * view's queue so the relayout runs after the update returns rather than inside it.
 */
fun programGridUpdate(
    timeSlots: List<TimeSlot>,
    channels: List<ChannelRow>,
    favorites: Set<Int>,
    canLoadMore: Boolean,
    onProgramClick: (Program) -> Unit,
    onProgramSelect: (Int, Int) -> Unit,
    onChannelFocused: (Int) -> Unit,
    onVisibleRowsChanged: (Int, Int) -> Unit,
    onLongPressChannel: (Channel) -> Unit,
    onLongPressProgram: (Program, Channel?) -> Unit,
    onNavigateUp: () -> Unit,
    onLoadMore: () -> Unit,
): (ProgramGridView) -> Unit = { view ->
    view.timeSlots = timeSlots
    view.channels = channels
    view.favorites = favorites
    view.canLoadMore = canLoadMore
    view.onProgramClick = onProgramClick
    view.onProgramSelect = onProgramSelect
    view.onChannelFocused = onChannelFocused
    view.onVisibleRowsChanged = onVisibleRowsChanged
    view.onLongPressChannel = onLongPressChannel
    view.onLongPressProgram = onLongPressProgram
    view.onNavigateUp = onNavigateUp
    view.onLoadMore = onLoadMore
    view.post { view.requestLayout() }
}

fun LazyListScope.titleRowContent(
    items: List<CardItem>,
    favorites: List<CardItem>,
    sectionId: String,
    onItemClick: (CardItem) -> Unit,
    onNavigateUp: () -> Unit,
    focusedItemId: String,
    isFocusedRow: Boolean,
    focusRequester: FocusRequester,
    onNavigateDown: () -> Unit,
    onItemFocused: (CardItem) -> Unit,
    lastFocusedIndex: MutableState<Int>,
    scrollOffset: MutableState<Int>,
) {
    // Same id-keying rule as the grid. Every card in the row receives the same lastFocusedIndex
    // and scrollOffset MutableState objects, so they share those two values.
    items(items, key = { it.id }) { item ->
        RailCard(
            item = item,
            items = items,
            favorites = favorites,
            sectionId = sectionId,
            onClick = onItemClick,
            onNavigateUp = onNavigateUp,
            focusedItemId = focusedItemId,
            isFocusedRow = isFocusedRow,
            focusRequester = focusRequester,
            onNavigateDown = onNavigateDown,
            onFocused = onItemFocused,
            lastFocusedIndex = lastFocusedIndex,
            scrollOffset = scrollOffset,
        )
    }
}
