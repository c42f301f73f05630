/*
 * Compose UI for a TV-style browse screen: a navigation bar, a search field, optional tag chips,
 * and either horizontal rails of poster cards or a paged grid of search results. BrowseScreen
 * reads BrowseViewModel state and picks which body to show. It passes plain lambdas down through
 * ResultsList, CategorySection and SearchResultsContent to ContentCard. Cards report clicks,
 * long-press favorite toggles and focus back up those lambdas. Before opening a detail, a click
 * saves a FocusRestore in the view model; on return the screen takes it once, scrolls the matching
 * rail or grid to that card and gives it focus.
 */
package app.browse

import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import kotlinx.coroutines.launch
import app.image.CronetImageLoader
import app.player.ui.ResumeProgressBar
import app.player.ui.SearchField as SearchInput
import app.player.ui.VodCardProgress
import app.player.ui.navigationBar as TopNavigationBar
import image.RemoteImage

/**
 * Fill behind the whole BrowseScreen column.
 */
val colorPrimary: Color = Color(0xFF161717)

/**
 * Accent for focused section titles, selected chips and every progress spinner drawn here.
 */
val colorSelected: Color = Color(0xFF00A8E1)

/**
 * Base fill for cards, See-more tiles and unselected chips; it is drawn whether or not the element
 * has focus.
 */
val colorFocused: Color = Color(0xFF242626)

/**
 * Text colour for the empty-list and error messages in the rails and results views.
 */
val colorBadge: Color = Color(0xFF9AA0A6)

val colorDim: Color = Color(0xFFF5C518)

/**
 * Case-insensitive pattern for an "S<digits> E<digits>" marker, with optional whitespace before
 * the S and between the two parts.
 */
val episodePattern: Regex = Regex("""(?i)\s*S\d+\s*E\d+""")

/**
 * Poster card with a caption pill above it and year, favorite, title and resume-progress overlays.
 * A short press of select or Enter opens the item; holding the key toggles the favorite instead.
 * It can pull focus to itself once, for focus restore after navigating back.
 */
@Composable
fun ContentCard(
    type: BrowseSection,
    item: CardItem,
    imageLoader: CronetImageLoader,
    progress: VodCardProgress?,
    onClick: () -> Unit,
    isFavorite: Boolean,
    onFavorite: () -> Unit,
    compact: Boolean = false,
    requestFocus: Boolean,
    onFocusRequested: () -> Unit,
    onFocus: () -> Unit = {},
) {
    // Drives the white focus border and is passed to ResumeProgressBar.
    var focused: Boolean by remember { mutableStateOf<Boolean>(false) }
    // Set once a held select key has toggled the favorite, so the key release does not also click
    var longPressHandled: Boolean by remember { mutableStateOf<Boolean>(false) }
    val context = LocalContext.current
    val focusRequester = remember { FocusRequester() }

    // Compact cards are 128x180 dp, the same size as SeeMoreButton; normal cards are 140x196 dp.
    val width = if (compact) 128.dp else 140.dp

    val height = if (compact) 180.dp else 196.dp

    // The effect is keyed on Unit, so it fires once for each time requestFocus turns true while
    // the card stays composed. onFocusRequested lets the caller clear its restore key, so no other
    // card keeps asking for focus.
    if (requestFocus) {
        LaunchedEffect(Unit) {
            focusRequester.requestFocus()
            onFocusRequested()
        }
    }

    Column(modifier = Modifier.width(width)) {
        item.caption?.let { tag ->
            Text(
                text = tag,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 4.dp)
                    .background(Color(0xFFF5F5F5), RoundedCornerShape(8.dp))
                    .padding(horizontal = 4.dp, vertical = 3.dp),
                color = Color.Black,
                fontSize = 10.sp,
                fontWeight = FontWeight.SemiBold,
                textAlign = TextAlign.Center,
                maxLines = 1,
            )
        }
        // Order matters here: clip before background so the fill gets rounded corners, and
        // focusRequester and onFocusChanged before focusable so they attach to this card's focus
        // target.
        Box(
            modifier = Modifier
                .size(width, height)
                .clip(RoundedCornerShape(8.dp))
                .background(colorFocused)
                .border(
                    if (focused) 2.dp else 0.dp,
                    if (focused) Color.White else Color.Transparent,
                    RoundedCornerShape(8.dp),
                )
                .focusRequester(focusRequester)
                .onFocusChanged {
                    // Focusing the card also runs onFocus; the results grid uses this to start
                    // paging when the last card gets focus.
                    focused = it.isFocused
                    if (it.isFocused) onFocus()
                }
                .clickable(onClick = onClick)
                .focusable()
                .onKeyEvent { event ->
                    if (event.key != Key.DirectionCenter && event.key != Key.Enter) return@onKeyEvent false
                    // Select and Enter are consumed on both down and up, so a press is only
                    // finished on key release.
                    when (event.type) {
                        KeyEventType.KeyDown -> {
                            // A repeat count above zero means the key is being held. The guard
                            // makes one hold toggle the favorite exactly once, however many
                            // repeats arrive.
                            if (event.nativeKeyEvent.repeatCount > 0 && !longPressHandled) {
                                longPressHandled = true
                                onFavorite()
                                // isFavorite still holds the value from before the toggle, so the
                                // toast states the new state: a card that was a favorite shows
                                // "Removed from favorites".
                                Toast.makeText(
                                    context,
                                    if (isFavorite) "Removed from favorites" else "Added to favorites",
                                    Toast.LENGTH_SHORT,
                                ).show()
                            }
                            true
                        }
                        // The release opens the item only if it did not end a long press. The flag
                        // is then reset so the next press starts fresh.
                        KeyEventType.KeyUp -> {
                            if (!longPressHandled) onClick()
                            longPressHandled = false
                            true
                        }
                        else -> false
                    }
                },
        ) {
            // A URL resolved by the section from the item's id and kind takes precedence over the
            // card's own imageUrl.
            val imageUrl = type.resolveId(item.id, item.kind) ?: item.imageUrl
            val fallbackUrl = item.imageUrl?.takeIf { it != imageUrl }
            RemoteImage(imageUrl ?: fallbackUrl, item.title, Modifier.fillMaxSize(), imageLoader, ContentScale.Crop)
            // Pink heart pill in the top-right corner, shown only for favorites.
            if (isFavorite) {
                Box(
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .padding(6.dp)
                        .size(20.dp)
                        .clip(RoundedCornerShape(10.dp))
                        .background(Color(0xFFE91E63))
                        .padding(3.dp),
                ) {
                    Icon(
                        imageVector = Icons.Filled.Favorite,
                        contentDescription = "Favorite",
                        modifier = Modifier.fillMaxSize(),
                        tint = Color.White,
                    )
                }
            }
            // The year badge shares the top-right corner. When the heart is shown it moves down to
            // 28 dp, which is the heart's 6 dp padding plus its 20 dp size plus a 2 dp gap.
            item.year?.let { badge ->
                Surface(
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .padding(top = if (isFavorite) 28.dp else 6.dp, end = 6.dp),
                    shape = RoundedCornerShape(12.dp),
                    color = Color.Black.copy(alpha = 0.85f),
                ) {
                    Text(
                        text = badge,
                        modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
                        color = Color.White,
                        fontSize = 10.sp,
                    )
                }
            }
            // Title pill at the bottom. When a progress bar is drawn its bottom padding grows from
            // 6 to 10 dp so the bar stays visible below it. A null title shows as an empty pill.
            Surface(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .padding(start = 6.dp, end = 6.dp, bottom = if (progress != null) 10.dp else 6.dp)
                    .fillMaxWidth(),
                shape = RoundedCornerShape(12.dp),
                color = Color.Black.copy(alpha = 0.85f),
            ) {
                Text(
                    text = item.title ?: "",
                    modifier = Modifier.padding(horizontal = 6.dp, vertical = 4.dp),
                    color = Color.White,
                    fontSize = 12.sp,
                )
            }
            // The progress bar gets the focus flag, so its look can follow the card's focus.
            if (progress != null) {
                ResumeProgressBar(focused, progress, false)
            }
        }
    }
}

/**
 * Thin wrapper that forwards every argument, in order, to the shared search field.
 */
@Composable
fun SearchHeader(
    query: String,
    hint: String,
    focusRequester: FocusRequester,
    onQueryChange: (String) -> Unit,
    onClear: () -> Unit,
) {
    SearchInput(query, hint, focusRequester, onQueryChange, onClear)
}

/**
 * Vertical list of rails: pinned rails first, then home rails, each with a clickable title and a
 * horizontal card row. Optionally it ends with a message line. When both lists are empty it shows
 * only a centred message, title or "No titles".
 */
@Composable
fun ResultsList(
    type: BrowseSection,
    pinnedRails: List<BrowseRail>,
    rails: List<BrowseRail>,
    title: String?,
    imageLoader: CronetImageLoader,
    isFavorite: (CardItem) -> Boolean,
    restore: FocusRestore?,
    onRestored: () -> Unit,
    onSeeAll: (BrowseRail) -> Unit,
    onItemClick: (String, CardItem) -> Unit,
    progressFor: (CardItem) -> VodCardProgress?,
    onToggleFavorite: (CardItem) -> Unit,
) {
    // Returning early means no list state is created and no restore scroll runs while there are no
    // rails.
    if (pinnedRails.isEmpty() && rails.isEmpty()) {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Text(text = title ?: "No titles", color = colorBadge, fontSize = 16.sp)
        }
        return
    }
    val listState = rememberLazyListState()

    // Scroll back to the rail the user left from
    LaunchedEffect(restore) {
        val target = restore ?: return@LaunchedEffect
        // The index is taken over the same pinned-then-home concatenation the list renders, so it
        // matches the item position. A section id that is not found is ignored.
        val index = (pinnedRails + rails).indexOfFirst { it.id == target.section }
        if (index >= 0) listState.scrollToItem(index)
    }

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        state = listState,
        contentPadding = PaddingValues(bottom = 32.dp),
    ) {
        // Each rail's id is used as its card section. Only the rail whose id matches the restore
        // section gets a restoreKey, so only one card in one row can pull focus.
        items(pinnedRails + rails) { rail ->
            Column {
                SectionTitle(text = rail.title, isFocusable = true, onClick = { onSeeAll(rail) })
                CategorySection(
                    type = type,
                    title = rail.id,
                    items = rail.cards,
                    imageLoader = imageLoader,
                    isFavorite = isFavorite,
                    restoreKey = restore?.takeIf { it.section == rail.id }?.itemId,
                    onRestored = onRestored,
                    onItemClick = onItemClick,
                    onSeeMore = { onSeeAll(rail) },
                    progressFor = progressFor,
                    onToggleFavorite = onToggleFavorite,
                )
            }
        }
        // The caller passes the error here only when there are no home rails, so it shows under
        // any pinned rails.
        if (title != null) {
            item {
                Text(
                    text = title,
                    modifier = Modifier.padding(start = 24.dp, top = 16.dp),
                    color = colorBadge,
                    fontSize = 16.sp,
                )
            }
        }
    }
}

/**
 * Rail heading. Only when isFocusable is true can it take focus, turn accent-coloured, and run
 * onClick when select or Enter is released.
 */
@Composable
fun SectionTitle(text: String, isFocusable: Boolean = false, onClick: () -> Unit = {}) {
    var focused: Boolean by remember { mutableStateOf<Boolean>(false) }
    // Capitalizes only the first character: "movies" becomes "Movies", and "tV shows" becomes "TV
    // shows".
    val title = text.replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }
    // Non-focusable titles get an empty modifier, so they cannot take focus and the focused flag
    // stays false.
    val keyModifier = if (isFocusable) {
        Modifier
            .onFocusChanged { focused = it.isFocused }
            .focusable()
            .onKeyEvent { event ->
                if (event.type == KeyEventType.KeyUp && (event.key == Key.DirectionCenter || event.key == Key.Enter)) {
                    onClick()
                    true
                } else {
                    false
                }
            }
    } else {
        Modifier
    }
    Text(
        text = title,
        modifier = Modifier.padding(start = 24.dp, top = 16.dp, bottom = 8.dp).then(keyModifier),
        color = if (focused) colorSelected else Color.White,
        fontSize = 16.sp,
        fontWeight = FontWeight.SemiBold,
    )
}

/**
 * Results view for a search, tag or opened rail. It shows a summary line, then a spinner, a
 * message, or an adaptive grid of cards that asks for the next page when its last card gets focus.
 */
@Composable
fun SearchResultsContent(
    type: BrowseSection,
    text: String?,
    count: Int,
    isSearching: Boolean,
    isLoadingMore: Boolean,
    title: String?,
    items: List<CardItem>,
    resultsVersion: Int,
    imageLoader: CronetImageLoader,
    isFavorite: (CardItem) -> Boolean,
    restoreKey: String?,
    onRestored: () -> Unit,
    onItemClick: (String, CardItem) -> Unit,
    onLoadMore: () -> Unit,
    progressFor: (CardItem) -> VodCardProgress?,
    onToggleFavorite: (CardItem) -> Unit,
) {
    Column(modifier = Modifier.fillMaxSize()) {
        // While a search runs the summary reads "Searching…". With a label it is "label · count",
        // for example "Drama · 42"; without one it is "42 results".
        val summary = if (isSearching) {
            "Searching…"
        } else if (text != null) {
            "$text · $count"
        } else {
            "$count results"
        }
        Text(
            text = summary,
            modifier = Modifier.padding(start = 24.dp, top = 8.dp, bottom = 8.dp),
            color = Color.White,
            fontSize = 16.sp,
            fontWeight = FontWeight.SemiBold,
        )
        // The full-screen spinner only replaces an empty grid. When a reload runs over existing
        // items, the old grid stays visible.
        if (isSearching && items.isEmpty()) {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = colorSelected)
            }
        } else if (items.isEmpty()) {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text(text = title ?: "No titles", color = colorBadge, fontSize = 16.sp)
            }
        } else {
            // Keying the saved grid state on resultsVersion gives each new result set a fresh
            // state at the top. Returning to the same version restores the old scroll position.
            val gridState = rememberSaveable(resultsVersion, saver = LazyGridState.Saver) { LazyGridState() }

            // Scroll back to the result the user left from
            LaunchedEffect(restoreKey) {
                if (restoreKey == null) return@LaunchedEffect
                val index = items.indexOfFirst { it.id == restoreKey }
                if (index >= 0) gridState.scrollToItem(index)
            }

            LazyVerticalGrid(
                columns = GridCells.Adaptive(140.dp),
                modifier = Modifier.fillMaxSize(),
                state = gridState,
                contentPadding = PaddingValues(20.dp, 8.dp, 20.dp, 8.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // Cells are at least 140 dp wide and the count is set by the width that fits.
                // Focusing the last card asks for more results, unless a page load is already
                // running. Clicks use the section "results", which BrowseScreen matches when
                // restoring focus.
                itemsIndexed(items) { index, card ->
                    ContentCard(
                        type = type,
                        item = card,
                        imageLoader = imageLoader,
                        progress = progressFor(card),
                        onClick = { onItemClick("results", card) },
                        isFavorite = isFavorite(card),
                        onFavorite = { onToggleFavorite(card) },
                        requestFocus = card.id == restoreKey,
                        onFocusRequested = onRestored,
                        onFocus = { if (index == items.lastIndex && !isLoadingMore) onLoadMore() },
                    )
                }
                // The spinner item spans the whole row, so it sits centred under the last line of
                // cards.
                if (isLoadingMore) {
                    item(span = { GridItemSpan(maxLineSpan) }) {
                        Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                            CircularProgressIndicator(color = colorSelected)
                        }
                    }
                }
            }
        }
    }
}

/**
 * Tile at the end of a shortened rail, sized like a compact card, that shows how many cards are
 * hidden.
 */
@Composable
fun SeeMoreButton(count: Int, onClick: () -> Unit) {
    var focused: Boolean by remember { mutableStateOf<Boolean>(false) }
    Box(
        modifier = Modifier
            .size(128.dp, 180.dp)
            .clip(RoundedCornerShape(8.dp))
            .background(colorFocused)
            .border(
                if (focused) 2.dp else 0.dp,
                if (focused) Color.White else Color.Transparent,
                RoundedCornerShape(8.dp),
            )
            .onFocusChanged { focused = it.isFocused }
            .clickable(onClick = onClick)
            .focusable()
            .onKeyEvent { event ->
                if (event.type == KeyEventType.KeyUp && (event.key == Key.DirectionCenter || event.key == Key.Enter)) {
                    onClick()
                    true
                } else {
                    false
                }
            }
            .padding(12.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = "See $count more",
            color = Color.White,
            fontSize = 16.sp,
            fontWeight = FontWeight.SemiBold,
            textAlign = TextAlign.Center,
        )
    }
}

/**
 * Pill-shaped toggle. The selected state wins over focus for both fill and border, so a selected
 * chip looks the same whether or not it is focused.
 */
@Composable
fun FilterChip(label: String, selected: Boolean, onClick: () -> Unit, modifier: Modifier = Modifier) {
    var focused: Boolean by remember { mutableStateOf<Boolean>(false) }
    val background = if (selected) colorSelected else if (focused) Color(0xFF2A3A4F) else colorFocused
    val borderColor = if (selected) colorSelected else if (focused) Color.White else Color(0xFF3A4A5F)
    Text(
        text = label,
        modifier = modifier
            .onFocusChanged { focused = it.isFocused }
            .clickable(onClick = onClick)
            .focusable()
            .onKeyEvent { event ->
                if (event.type == KeyEventType.KeyUp && (event.key == Key.DirectionCenter || event.key == Key.Enter)) {
                    onClick()
                    true
                } else {
                    false
                }
            }
            .background(background, RoundedCornerShape(16.dp))
            .border(1.dp, borderColor, RoundedCornerShape(16.dp))
            .padding(horizontal = 14.dp, vertical = 7.dp),
        color = Color.White,
        fontSize = 13.sp,
        fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium,
    )
}

/**
 * Horizontal chip row: a leading "All" chip, then one chip per tag. A tag chip is selected when
 * its slug equals selectedTag.
 */
@Composable
fun TagFilterRow(
    tags: List<BrowseChip>,
    selectedTag: String?,
    isFiltered: Boolean,
    onSelect: (String) -> Unit,
    onClear: () -> Unit,
) {
    val focusRequester = remember { FocusRequester() }
    LazyRow(
        contentPadding = PaddingValues(horizontal = 24.dp, vertical = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // "All" is selected whenever no tag or rail filter is active, and choosing it clears the
        // filter.
        item {
            FilterChip(
                label = "All",
                selected = !isFiltered,
                onClick = onClear,
                modifier = Modifier.focusRequester(focusRequester),
            )
        }
        // Selecting a tag sends its slug; label is only what is shown.
        items(tags) { tag ->
            FilterChip(label = tag.label, selected = tag.slug == selectedTag, onClick = { onSelect(tag.slug) })
        }
    }
}

/**
 * One horizontal row of cards for a rail. title is the section key passed to onItemClick. With
 * maxVisible above zero the row is cut to that many cards, and a See-more tile lists the rest.
 */
@Composable
fun CategorySection(
    type: BrowseSection,
    title: String,
    items: List<CardItem>,
    imageLoader: CronetImageLoader,
    isFavorite: (CardItem) -> Boolean,
    restoreKey: String?,
    onRestored: () -> Unit,
    onItemClick: (String, CardItem) -> Unit,
    maxVisible: Int = 0,
    onSeeMore: () -> Unit = {},
    progressFor: (CardItem) -> VodCardProgress?,
    onToggleFavorite: (CardItem) -> Unit,
) {
    val listState = rememberLazyListState()

    // Scroll back to the card the user left from
    LaunchedEffect(restoreKey) {
        if (restoreKey == null) return@LaunchedEffect
        val index = items.indexOfFirst { it.id == restoreKey }
        if (index >= 0) listState.scrollToItem(index)
    }

    LazyRow(
        state = listState,
        contentPadding = PaddingValues(horizontal = 20.dp, vertical = 2.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // A maxVisible of 0 shows every card
        val visible = if (maxVisible > 0) items.take(maxVisible) else items
        // All cards here are full size, because compact is left at its default.
        items(visible) { card ->
            ContentCard(
                type = type,
                item = card,
                imageLoader = imageLoader,
                progress = progressFor(card),
                onClick = { onItemClick(title, card) },
                isFavorite = isFavorite(card),
                onFavorite = { onToggleFavorite(card) },
                requestFocus = card.id == restoreKey,
                onFocusRequested = onRestored,
            )
        }
        // Example: 25 cards with maxVisible 10 show 10 cards and a "See 15 more" tile. At exactly
        // 10 cards no tile appears.
        if (maxVisible > 0 && items.size > maxVisible) {
            item {
                SeeMoreButton(count = items.size - maxVisible, onClick = onSeeMore)
            }
        }
    }
}

/**
 * Top-level browse screen. It collects view-model state and chooses between a loading spinner, an
 * error, the rails list and the results grid. It also manages where focus goes: the nav bar on
 * first entry, the restored card after returning from a detail, the first result of a newly opened
 * rail, or the search field when nothing is listed.
 */
@Composable
fun BrowseScreen(
    viewModel: BrowseViewModel,
    onNavigateToDetail: (CardItem) -> Unit,
    onNavigateToHome: () -> Unit,
    onNavigateToMyTv: () -> Unit,
    onNavigateToLive: () -> Unit,
    onNavigateToMovies: () -> Unit,
    onNavigateToSeries: () -> Unit,
    onNavigateToRalraVik: () -> Unit,
    onNavigateToStreams247: () -> Unit,
    onNavigateToAdult: () -> Unit,
    onNavigateToItalia: () -> Unit,
    onNavigateToSearch: () -> Unit,
    onNavigateToSettings: () -> Unit,
    onNavigateToProfileSelector: () -> Unit,
    imageLoader: CronetImageLoader,
) {
    // The state is collected as Compose state, so every emission recomposes the whole screen with
    // the new snapshot.
    val state by viewModel.state.collectAsState()
    val navFocusRequester = remember { FocusRequester() }
    val searchFocusRequester = remember { FocusRequester() }
    val scope = rememberCoroutineScope()

    // The view model hands over the saved focus position only once
    var pendingRestore: FocusRestore? by remember {
        // The view model's field is read and cleared inside remember, so recompositions and later
        // visits do not restore the same card again.
        val restore = viewModel.pendingRestore
        viewModel.pendingRestore = null
        mutableStateOf(restore)
    }
    // Holds the resultsVersion returned by openRail until the results for that version have loaded
    // and the first card has taken focus.
    var requestedResultsVersion: Int? by remember { mutableStateOf<Int?>(null) }

    // Results mode is on whenever a query, tag or rail key is set; rails mode is shown only when
    // all three are empty.
    val showSearch = !(state.query.isBlank() && state.selectedTag == null && state.selectedRailKey == null)

    val lifecycleOwner = LocalLifecycleOwner.current
    // Reloads view-model data on every resume, including a return from the detail screen. The
    // observer is removed when the owner changes or the screen leaves composition.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) viewModel.refresh()
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }

    // On first entry focus goes to the nav bar, but only when no card is waiting to be restored.
    LaunchedEffect(Unit) {
        if (pendingRestore == null) navFocusRequester.requestFocus()
    }

    // Re-runs whenever results mode, loading, emptiness or either version changes. Focus goes to
    // the search field once loading ends with nothing to show, so the user can type again.
    LaunchedEffect(
        requestedResultsVersion,
        state.resultsVersion,
        state.isLoadingResults,
        state.resultTitles.isEmpty(),
        showSearch,
    ) {
        if (showSearch && !state.isLoadingResults && state.resultTitles.isEmpty()) {
            searchFocusRequester.requestFocus()
        }
    }

    // Saves the section and card id before navigating, so the screen can restore them when it is
    // shown again.
    val onItemClick: (String, CardItem) -> Unit = { section, card ->
        viewModel.pendingRestore = FocusRestore(section, card.id)
        onNavigateToDetail(card)
    }
    // Opening a rail in full switches to results mode. The returned version is kept, so the first
    // card of that result set gets focus once it loads.
    val onSeeAll: (BrowseRail) -> Unit = { rail ->
        requestedResultsVersion = viewModel.openRail(rail)
    }
    // Both lookups read the current state snapshot. A missing id means not a favorite or no
    // progress bar.
    val isFavorite: (CardItem) -> Boolean = { card -> card.id in state.favoriteIds }
    val progress = state.progressById
    val progressFor: (CardItem) -> VodCardProgress? = { card -> progress[card.id] }

    // Back is only intercepted in results mode. It clears both query and tag filter and puts focus
    // back on the search field; otherwise back goes to the system.
    BackHandler(enabled = showSearch) {
        viewModel.clearQuery()
        viewModel.clearTagFilter()
        searchFocusRequester.requestFocus()
    }

    Column(modifier = Modifier.fillMaxSize().background(colorPrimary)) {
        val type = viewModel.type
        // Each tab reports navigation through the given callback. The tab matching the section's
        // navRoute is shown as selected.
        TopNavigationBar(
            onNavigateToHome = onNavigateToHome,
            onNavigateToMyTv = onNavigateToMyTv,
            onNavigateToLive = onNavigateToLive,
            onNavigateToMovies = onNavigateToMovies,
            onNavigateToSeries = onNavigateToSeries,
            onNavigateToRalraVik = onNavigateToRalraVik,
            onNavigateToStreams247 = onNavigateToStreams247,
            onNavigateToAds = onNavigateToAdult,
            onNavigateToMessages = onNavigateToItalia,
            onNavigateToSearch = onNavigateToSearch,
            onNavigateToSettings = onNavigateToSettings,
            onNavigateToRenew = onNavigateToProfileSelector,
            selectedTab = type.navRoute,
            focusRequesterHome = navFocusRequester,
            // The bar's Home tab takes its requester from this slot; the other tabs from the one above.
            focusRequesterMyTv = if (type == BrowseSection.HOME) navFocusRequester else null,
            onAdultFocus = { scope.launch { searchFocusRequester.requestFocus() } },
        )
        // Every typed change goes straight to the view model; the field shows state.query.
        SearchHeader(
            query = state.query,
            hint = type.searchHint,
            focusRequester = searchFocusRequester,
            onQueryChange = viewModel::setQuery,
            onClear = viewModel::clearQuery,
        )
        // The chip row is drawn only when the section has tags. A selected rail also counts as
        // filtered, so "All" shows as unselected.
        if (state.tags.isNotEmpty()) {
            TagFilterRow(
                tags = state.tags,
                selectedTag = state.selectedTag,
                isFiltered = state.selectedTag != null || state.selectedRailKey != null,
                onSelect = { viewModel.selectTag(it, null) },
                onClear = viewModel::clearTagFilter,
            )
        }
        // The home spinner only shows outside results mode, so typing during a home load shows
        // results instead.
        if (state.isLoadingHome && !showSearch) {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = colorSelected)
            }
        } else if (state.error != null && state.homeRails.isEmpty() && state.pinnedRails.isEmpty() && !showSearch) {
            // The full-screen error shows only when both rail lists are empty; with any rails the
            // list is shown instead.
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text(text = state.error ?: "Error", color = Color.White)
            }
        } else if (showSearch) {
            // Restore keys are shared between modes by section. A saved section of "results"
            // targets the grid, and any other section targets a rail in ResultsList.
            val restore = pendingRestore
            // Return focus to the saved result, or to the first result of a freshly opened rail
            val restoreKey = if (restore?.section == "results") {
                restore?.itemId
            } else if (requestedResultsVersion == state.resultsVersion && !state.isLoadingResults) {
                state.resultTitles.firstOrNull()?.id
            } else {
                null
            }
            // Once the key card takes focus, both restore sources are cleared, so later
            // recompositions do not pull focus back.
            SearchResultsContent(
                type = type,
                text = state.resultLabel,
                count = state.resultTotal,
                isSearching = state.isLoadingResults,
                isLoadingMore = state.isLoadingMore,
                title = state.resultsError,
                items = state.resultTitles,
                resultsVersion = state.resultsVersion,
                imageLoader = imageLoader,
                isFavorite = isFavorite,
                restoreKey = restoreKey,
                onRestored = {
                    pendingRestore = null
                    requestedResultsVersion = null
                },
                onItemClick = onItemClick,
                onLoadMore = viewModel::loadMoreResults,
                progressFor = progressFor,
                onToggleFavorite = viewModel::toggleFavorite,
            )
        } else {
            // pendingRestore is passed as-is. ResultsList ignores sections it has no rail for, so
            // a "results" restore has no effect here.
            ResultsList(
                type = type,
                pinnedRails = state.pinnedRails,
                rails = state.homeRails,
                title = if (state.homeRails.isEmpty()) state.error else null,
                imageLoader = imageLoader,
                isFavorite = isFavorite,
                restore = pendingRestore,
                onRestored = { pendingRestore = null },
                onSeeAll = onSeeAll,
                onItemClick = onItemClick,
                progressFor = progressFor,
                onToggleFavorite = viewModel::toggleFavorite,
            )
        }
    }
}
