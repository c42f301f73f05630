/*
 * Fills a LazyRow with one card per list element, choosing the card type from the element's class
 * and its width from CardSize and the landscape flag. Both functions key each slot by row index, a
 * type tag and the content id: movie id 42 in row 2 becomes "2_m_42" and a series with that id
 * "2_s_42", so one id may appear as both types and in several rows. Any other element is keyed by
 * position, as in "2_item_5". Portrait cards report focus and clicks back by index, and the caller
 * owns selectedIndex.
 */
package app.category

import androidx.compose.foundation.layout.Box
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.unit.dp

/**
 * Creates the LazyRow content for a category row.
 */
fun androidx.compose.foundation.lazy.LazyListScope.CategoryRowContent(
    items: List<Any>,
    rowIndex: Int,
    selectedIndex: Int,
    itemFocusRequester: FocusRequester,
    isRowFocused: Boolean,
    exitLeftRequester: FocusRequester,
    cardSize: CardSize,
    onItemFocus: (Int) -> Unit,
    onScrollToIndex: (Int) -> Unit,
    onRequestScroll: (Int) -> Unit,
    isLandscapeMode: Boolean,
    onPlayFirst: (Any) -> Unit,
    onItemClick: (Any, Int) -> Unit,
    onItemAction: (Any) -> Unit
) = items(
    count = items.size,
    key = { index ->
        when (val item = items[index]) {
            is MovieContent -> "${rowIndex}_m_${item.id}"
            is SeriesContent -> "${rowIndex}_s_${item.id}"
            else -> "${rowIndex}_item_$index"  // Stable fallback for sentinel/unknown types
        }
    }
) { index ->
            val item = items[index]
            // Only slot 0 gets the exitLeftRequester modifier further down, so this flag decides
            // which Box that requester points at.
            val isFirstItem = index == 0

            // The card is built as a composable lambda and only invoked inside the wrapping Box,
            // so the type and size choice below happens within that Box's content.
            val itemContent = @androidx.compose.runtime.Composable {
                // No else branch: an element that is neither MovieContent nor SeriesContent still
                // takes a keyed slot, but its Box stays empty.
                when (item) {
                    is MovieContent -> {
                        // Landscape mode: use backdrop instead of poster
                        // When landscape is enabled, cards should be wider to accommodate the wider backdrop images
                        if (isLandscapeMode) {
                            // Landscape widths are 40 dp wider than portrait at each size
                            // (140/100, 170/130, 200/160), so MEDIUM gives a 170 dp backdrop card.
                            val landscapeCardWidth = when (cardSize) {
                                CardSize.SMALL -> 140.dp
                                CardSize.MEDIUM -> 170.dp
                                CardSize.LARGE -> 200.dp
                            }
                            // This card gets empty onClick and onFocused lambdas and a null
                            // focusRequester, so in landscape mode neither onItemClick nor
                            // onItemFocus fires from it, and itemFocusRequester is not attached to
                            // any card.
                            BackdropCard(
                                imageUrl = formatBackdropUrl(item.backdrop, 400),
                                movieName = item.name,
                                score = item.score,
                                cardWidth = landscapeCardWidth,
                                isLandscape = true,  // Landscape mode: use wide card
                                onClick = { },
                                onFocused = { },
                                focusRequester = null
                            )
                        } else {
                            // Portrait mode: use unified MovieCard
                            val portraitCardWidth = when (cardSize) {
                                // Portrait widths step by 30 dp per size; SMALL gives 100 dp.
                                CardSize.SMALL -> 100.dp
                                CardSize.MEDIUM -> 130.dp
                                CardSize.LARGE -> 160.dp
                            }
                            // Only the card at selectedIndex receives itemFocusRequester. With
                            // selectedIndex 3, card 3 holds it and all others get null. A
                            // selectedIndex outside 0 until items.size leaves the requester
                            // unattached in this row.
                            MovieCard(
                                movie = item,
                                index = index,
                                isSelected = index == selectedIndex,
                                focusRequester = if (index == selectedIndex) itemFocusRequester else null,
                                onClick = { onItemClick(item, index) },
                                onFocused = { onItemFocus(index) },
                                cardWidth = portraitCardWidth,  // Dynamic card width based on cardSize
                                showTitle = false  // Hide titles in home screen
                            )
                        }
                    }
                    is SeriesContent -> {
                        // Landscape mode: use backdrop instead of poster
                        // When landscape is enabled, cards should be wider to accommodate the wider backdrop images
                        if (isLandscapeMode) {
                            // Same width table as the movie branch, so movies and series in one
                            // row line up at equal widths.
                            val landscapeCardWidth = when (cardSize) {
                                CardSize.SMALL -> 140.dp
                                CardSize.MEDIUM -> 170.dp
                                CardSize.LARGE -> 200.dp
                            }
                            // As with movies, the landscape series card has no click, focus or
                            // requester wiring.
                            BackdropCard(
                                imageUrl = formatBackdropUrl(item.backdrop, 400),
                                movieName = item.name,
                                score = item.score,
                                cardWidth = landscapeCardWidth,
                                isLandscape = true,  // Landscape mode: use wide card
                                onClick = { },
                                onFocused = { },
                                focusRequester = null
                            )
                        } else {
                            // Portrait mode: use unified SeriesCard
                            val portraitCardWidth = when (cardSize) {
                                // Matches the movie portrait widths, 100/130/160 dp.
                                CardSize.SMALL -> 100.dp
                                CardSize.MEDIUM -> 130.dp
                                CardSize.LARGE -> 160.dp
                            }
                            // Reports the same index that was used for the key fallback and
                            // selection check, so the caller can store it as its new
                            // selectedIndex.
                            SeriesCard(
                                series = item,
                                index = index,
                                isSelected = index == selectedIndex,
                                focusRequester = if (index == selectedIndex) itemFocusRequester else null,
                                onClick = { onItemClick(item, index) },
                                onFocused = { onItemFocus(index) },
                                cardWidth = portraitCardWidth,  // Dynamic card width based on cardSize
                                showTitle = false  // Hide titles in home screen
                            )
                        }
                    }
                }
            }

            // The first item hands focus to the left exit target
            Box(
                modifier = if (isFirstItem) {
                    // Calling exitLeftRequester targets this first slot's Box. When selectedIndex
                    // is 0, slot 0 is reachable through both exitLeftRequester and
                    // itemFocusRequester.
                    Modifier.focusRequester(exitLeftRequester)
                } else Modifier,
                contentAlignment = androidx.compose.ui.Alignment.Center
            ) {
                // The chosen card is centred in the slot by the Box's contentAlignment.
                itemContent()
            }
        }

/**
 * Creates the LazyRow content for a category row that also receives a map of per-item states.
 */
fun androidx.compose.foundation.lazy.LazyListScope.CategoryRowContentWithStates(
    items: List<Any>,
    rowIndex: Int,
    selectedIndex: Int,
    itemFocusRequester: FocusRequester,
    isRowFocused: Boolean,
    exitLeftRequester: FocusRequester,
    itemStates: Map<String, Any?>,
    onItemFocus: (Int) -> Unit,
    cardSize: CardSize,
    onScrollToIndex: (Int) -> Unit,
    isLandscapeMode: Boolean,
    onRequestScroll: (Int) -> Unit,
    onItemClick: (Any, Int) -> Unit,
    onPlayFirst: (Any) -> Unit
) = items(
    count = items.size,
    key = { index ->
        when (val item = items[index]) {
            is MovieContent -> "${rowIndex}_m_${item.id}"
            is SeriesContent -> "${rowIndex}_s_${item.id}"
            else -> "${rowIndex}_item_$index"  // Stable fallback for sentinel/unknown types
        }
    }
) { index ->
            val item = items[index]
            // As above, marks slot 0 for the exitLeftRequester modifier.
            val isFirstItem = index == 0

            // Chooses cards by the same rules as CategoryRowContent: item class, isLandscapeMode
            // and cardSize pick the card type and width.
            val itemContent = @androidx.compose.runtime.Composable {
                // Elements of other types render an empty Box here too, keyed by position.
                when (item) {
                    is MovieContent -> {
                        // Landscape shows a BackdropCard built from item.backdrop, with no
                        // callbacks or focus requester.
                        if (isLandscapeMode) {
                            // SMALL 140, MEDIUM 170, LARGE 200 dp.
                            val landscapeCardWidth = when (cardSize) {
                                CardSize.SMALL -> 140.dp
                                CardSize.MEDIUM -> 170.dp
                                CardSize.LARGE -> 200.dp
                            }
                            // Empty click and focus handlers: landscape cards in this row do not
                            // update the caller's selection.
                            BackdropCard(
                                imageUrl = formatBackdropUrl(item.backdrop, 400),
                                movieName = item.name,
                                score = item.score,
                                cardWidth = landscapeCardWidth,
                                isLandscape = true,
                                onClick = { },
                                onFocused = { },
                                focusRequester = null
                            )
                        } else {
                            // SMALL 100, MEDIUM 130, LARGE 160 dp.
                            val portraitCardWidth = when (cardSize) {
                                CardSize.SMALL -> 100.dp
                                CardSize.MEDIUM -> 130.dp
                                CardSize.LARGE -> 160.dp
                            }
                            // The requester goes to the selected index only. Clicks pass both the
                            // item and its index to onItemClick.
                            MovieCard(
                                movie = item,
                                index = index,
                                isSelected = index == selectedIndex,
                                focusRequester = if (index == selectedIndex) itemFocusRequester else null,
                                onClick = { onItemClick(item, index) },
                                onFocused = { onItemFocus(index) },
                                cardWidth = portraitCardWidth,
                                showTitle = false
                            )
                        }
                    }
                    is SeriesContent -> {
                        // The series branch repeats the movie branch with SeriesContent fields.
                        if (isLandscapeMode) {
                            val landscapeCardWidth = when (cardSize) {
                                CardSize.SMALL -> 140.dp
                                CardSize.MEDIUM -> 170.dp
                                CardSize.LARGE -> 200.dp
                            }
                            // The backdrop URL comes from item.backdrop with the same 400 argument
                            // as for movies.
                            BackdropCard(
                                imageUrl = formatBackdropUrl(item.backdrop, 400),
                                movieName = item.name,
                                score = item.score,
                                cardWidth = landscapeCardWidth,
                                isLandscape = true,
                                onClick = { },
                                onFocused = { },
                                focusRequester = null
                            )
                        } else {
                            // Identical to the movie portrait widths.
                            val portraitCardWidth = when (cardSize) {
                                CardSize.SMALL -> 100.dp
                                CardSize.MEDIUM -> 130.dp
                                CardSize.LARGE -> 160.dp
                            }
                            // onFocused reports this index so the caller can move selectedIndex,
                            // which on the next composition moves itemFocusRequester to this card.
                            SeriesCard(
                                series = item,
                                index = index,
                                isSelected = index == selectedIndex,
                                focusRequester = if (index == selectedIndex) itemFocusRequester else null,
                                onClick = { onItemClick(item, index) },
                                onFocused = { onItemFocus(index) },
                                cardWidth = portraitCardWidth,
                                showTitle = false
                            )
                        }
                    }
                }
            }

            // The first item hands focus to the left exit target
            Box(
                modifier = if (isFirstItem) {
                    // The first slot of this row is the one exitLeftRequester resolves to.
                    Modifier.focusRequester(exitLeftRequester)
                } else Modifier,
                contentAlignment = androidx.compose.ui.Alignment.Center
            ) {
                // Invokes the per-type card inside the centring Box.
                itemContent()
            }
        }
