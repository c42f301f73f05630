@file:JvmMultifileClass
@file:JvmName("HomeScreenKt")

package app.home

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.catalog.ImageUrls
import app.image.CronetImageLoader
import app.navigation2.FocusMemory
import app.player.ui.FavoriteButton
import app.player.ui.ResumeProgressBar
import app.player.ui.VodCardProgress
import app.player.ui.progressBarHeight
import com.drareza.data.model.SeriesItem
import com.drareza.data.model.VodMovie
import com.drareza.data.model.VodRailItem
import com.drareza.data.repository.WatchHistoryEntry
import favorites.ContentType
import favorites.FavoriteItem
import image.RemoteImage

/*
 * The My TV cards the first commit's pieces draw through (ContentRowLambda, ContinueWatchingItem2,
 * HomeRowItem, RailItemComposable, GridItemsContent, RailRowBuilder): the continue-watching and
 * last-watched rails and cards, the favourites tile, the poster card, their keys (KeyMenuHandler,
 * KeyPressHandler) and the progress helpers, with the hero panel of the focused card.
 */

/** A rail's content object (ContinueWatchingItem2, HomeRowItem). */
interface CardContent<T> {
    @Composable
    fun invoke(item: T)
}

/** How many favourites FavoritesCollector checks against the catalogue at once. */
object HydrationPlanner {
    const val HYDRATION_CHUNK_SIZE = 8
}

/** Start of a live favourite's gradient (RailItemCardContent). */
internal val liveCardColor = Color(0xFF1E3A5F)

private val CardColor = Color(0xFF2A2F36)
private val CardWidth = 200.dp
private val CardHeight = 112.dp

/**
 * The card keys of KeyMenuHandler/KeyPressHandler: Up runs [onUp] when the card has one (the rail
 * lies first), Menu or a held OK runs [onRemove] once per hold, a short OK runs [onOpen].
 */
internal fun cardKeys(onUp: (() -> Unit)?, onRemove: () -> Unit, onOpen: () -> Unit, held: MutableState<Boolean>): (KeyEvent) -> Boolean = { e ->
    val menu = e.key == Key.Menu || e.key == Key.Info
    val select = e.key == Key.DirectionCenter || e.key == Key.Enter
    when {
        e.type == KeyEventType.KeyDown && e.key == Key.DirectionUp && onUp != null -> { onUp(); true }
        e.type == KeyEventType.KeyUp && menu -> { onRemove(); true }
        e.type == KeyEventType.KeyDown && select && e.nativeKeyEvent.repeatCount > 0 && !held.value -> { held.value = true; onRemove(); true }
        e.type == KeyEventType.KeyUp && select -> { if (!held.value) onOpen(); held.value = false; true }
        else -> false
    }
}

/** A focusable card frame: white border while focused, [onFocus] when focus arrives. */
private fun Modifier.cardFrame(focused: MutableState<Boolean>, onFocus: () -> Unit, onBlur: () -> Unit = {}): Modifier =
    onFocusChanged { focused.value = it.isFocused; if (it.isFocused) onFocus() else onBlur() }
        .border(2.dp, if (focused.value) Color.White else Color.Transparent)
        .background(CardColor)

@Composable
private fun CardRow(title: String, count: Int, state: LazyListState, content: @Composable LazyItemScope.(Int) -> Unit) {
    Column(Modifier.fillMaxWidth()) {
        Text(title, color = Color.White, fontSize = 16.sp, modifier = Modifier.padding(start = 16.dp, bottom = 6.dp))
        LazyRow(state = state, horizontalArrangement = Arrangement.spacedBy(10.dp), contentPadding = PaddingValues(horizontal = 16.dp)) {
            items(count, itemContent = content)
        }
    }
}

/** Up from a rail: [errorHandler] (CloseTask, when nothing lies above), else the next card up. */
@Composable
private fun upAction(errorHandler: (() -> Unit)?): () -> Unit {
    val focusManager = LocalFocusManager.current
    return errorHandler ?: { focusManager.moveFocus(FocusDirection.Up) }
}

/** Continue watching: OK resumes ([onItemClick]), focus fills the hero ([cursorY]), Menu removes ([projection]); [blockAlias] names the rail. */
@Composable
fun renderContinueWatchingRail(
    items: List<ContinueWatchingItem>,
    catalogSource: CronetImageLoader,
    showLabels: Boolean,
    onItemClick: (ContinueWatchingItem) -> Unit,
    cursorY: (ContinueWatchingItem) -> Unit,
    projection: (ContinueWatchingItem) -> Any?,
    errorHandler: (() -> Unit)?,
    blockAlias: String?,
) {
    val up = upAction(errorHandler)
    val requester = remember { FocusRequester() }
    CardRow(blockAlias ?: "Continue Watching", items.size, rememberLazyListState(),
        ContentRowLambda(items, catalogSource, showLabels, onItemClick, cursorY, { projection(it) }, up, -1, requester, 0))
}

/** Last watched: OK plays ([onItemClick]), focus fills the hero ([cursorY]), Menu removes ([projection]). */
@Composable
fun renderLiveWeekRail(
    items: List<LastWatchedItem>,
    catalogSource: CronetImageLoader,
    isRefreshing: Boolean,
    onItemClick: (LastWatchedItem) -> Unit,
    cursorY: (LastWatchedItem) -> Unit,
    projection: (LastWatchedItem) -> Any?,
    errorHandler: (() -> Unit)?,
    blockAlias: String?,
) {
    val up = upAction(errorHandler)
    val requester = remember { FocusRequester() }
    CardRow(blockAlias ?: "Last Watched", items.size, rememberLazyListState(),
        ContentRowLambda(items, catalogSource, !isRefreshing, onItemClick, cursorY, { projection(it) }, up, -1, requester, 1))
}

/** A continue-watching card: its image, resume bar and title (FocusedItemCardContent), with KeyMenuHandler's keys. */
@Composable
fun renderContinueWatchingCard(
    item: ContinueWatchingItem,
    imageLoader: CronetImageLoader,
    enabled: Boolean,
    onSelect: () -> Unit,
    onFocus: () -> Unit,
    onRemove: () -> Unit,
    onUp: () -> Unit,
    modifier: Modifier,
) {
    val focused = remember { mutableStateOf(false) }
    val held = remember { mutableStateOf(false) }
    val duration = if (item.progress > 0f) (item.position / item.progress).toLong() else 0L
    Column(
        modifier.size(CardWidth, CardHeight).cardFrame(focused, onFocus)
            .onPreviewKeyEvent(cardKeys(onUp, onRemove, onSelect, held))
            .focusable(enabled).testTag("cw:" + item.type + ":" + item.id),
    ) {
        with(FocusedItemCardContent(item, imageLoader, VodCardProgress(item.position, duration), false, 0.dp, focused)) { Content() }
    }
}

/** A last-watched card: image, resume bar, badge and name (WatchedItemCardContent), with KeyMenuHandler's keys. */
@Composable
fun renderLiveWeekCard(
    item: LastWatchedItem,
    imageLoader: CronetImageLoader,
    enabled: Boolean,
    onSelect: () -> Unit,
    onFocus: () -> Unit,
    onRemove: () -> Unit,
    onUp: () -> Unit,
    modifier: Modifier,
) {
    val focused = remember { mutableStateOf(false) }
    val held = remember { mutableStateOf(false) }
    val progress = VodCardProgress(item.positionMs, if (item.progress > 0f) (item.positionMs / item.progress).toLong() else 0L)
    Column(
        modifier.size(CardWidth, CardHeight).cardFrame(focused, onFocus)
            .onPreviewKeyEvent(cardKeys(onUp, onRemove, onSelect, held))
            .focusable(enabled).testTag("lw:" + item.contentType + ":" + item.id),
    ) {
        WatchedItemCardContent(item.imageUrl.orEmpty(), item.title, imageLoader, progress, false, item.subtitle,
            progressBarHeight(focused.value, progress, false), false, focused, null)
    }
}

/** A favourite's tile (RailItemCardContent) with KeyMenuHandler's silent keys: Menu or a held OK takes it off My TV. */
@Composable
internal fun CardThumbTile(
    item: FavoriteItem,
    imageLoader: CronetImageLoader,
    isTV: Boolean,
    watchProgress: VodCardProgress?,
    isWatched: Boolean,
    onClick: () -> Unit,
    onLongClick: () -> Unit,
    onFocus: () -> Unit,
    onFocusCleared: () -> Unit,
    modifier: Modifier,
) {
    val focused = remember { mutableStateOf(false) }
    val held = remember { mutableStateOf(false) }
    Column(
        modifier.size(CardWidth, CardHeight).cardFrame(focused, onFocus, onFocusCleared)
            .onPreviewKeyEvent(cardKeys(null, onLongClick, onClick, held))
            .focusable().testTag("fav:" + item.type.name + ":" + item.id),
    ) {
        val card = RailItemCardContent(item, "", imageLoader, if (focused.value) 2.dp else 0.dp, watchProgress, isWatched, isTV, liveColor, focused)
        with(card) { invoke() }
    }
}

/**
 * The poster card (GridItemsContent's and RailRowItem's; ScreenRenderAction is its compiled restart lambda): poster, title and year or rating, the resume
 * bar, the My TV mark, and KeyPressHandler's keys: Menu or a held OK adds the title to My TV or takes
 * it off ([onLongClick], with a toast), a short OK opens it.
 */
@Composable
internal fun renderPosterCard(
    modifier: Modifier,
    posterUrl: String?,
    title: String,
    imageLoader: CronetImageLoader,
    year: String?,
    rating: String? = null,
    isFavorite: Boolean,
    isCompleted: Boolean,
    progress: VodCardProgress?,
    onClick: () -> Unit,
    onFocused: () -> Unit,
    onLongClick: () -> Unit,
    onUserInteraction: () -> Unit,
) {
    val context = LocalContext.current
    val focused = remember { mutableStateOf(false) }
    val held = remember { mutableStateOf(false) }
    val keys = cardKeys(null, { onLongClick(); myTvToast(context, isFavorite) }, onClick, held)
    Box(
        modifier.size(140.dp, 210.dp).cardFrame(focused, onFocused)
            .onPreviewKeyEvent { onUserInteraction(); keys(it) }
            .semantics(mergeDescendants = true) {}.focusable().testTag("poster:$title"),
    ) {
        RemoteImage(posterUrl, title, Modifier.fillMaxSize(), imageLoader, ContentScale.Crop)
        Column(
            Modifier.align(Alignment.BottomStart).fillMaxWidth()
                .background(Brush.verticalGradient(listOf(Color.Transparent, Color.Black.copy(alpha = 0.85f)))).padding(6.dp),
        ) {
            Text(title, color = Color.White, fontSize = 12.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
            listOfNotNull(year, rating).joinToString(" · ").takeIf { it.isNotEmpty() }?.let {
                Text(it, color = Color.LightGray, fontSize = 10.sp)
            }
        }
        ResumeProgressBar(focused.value, progress, isCompleted)
        if (isFavorite) FavoriteButton()
    }
}

private fun myTvToast(context: Context, wasFavorite: Boolean) {
    Toast.makeText(context, if (wasFavorite) "Removed from My TV" else "Added to My TV", Toast.LENGTH_SHORT).show()
}

/** One rail item as a poster (RailRowBuilder); [variant] 1 shows its year. A focus-locked rail's cards take no focus. */
@Composable
internal fun RailRowItem(
    index: Int,
    item: Any,
    imageLoader: CronetImageLoader,
    isFocusLocked: Boolean,
    onItemClick: (Any) -> Unit,
    onItemFocused: (Any) -> Unit,
    onItemLongClick: (Any) -> Unit,
    onUserInteraction: () -> Unit,
    focusedIndex: Int,
    focusRequester: FocusRequester,
    variant: Int,
) {
    val rail = item as? VodRailItem ?: return
    val focus = if (index == focusedIndex) Modifier.focusRequester(focusRequester) else Modifier
    renderPosterCard(
        focus.focusProperties { canFocus = !isFocusLocked },
        if (rail.type == "series") ImageUrls.seriesPosterUrl(rail.id) else ImageUrls.moviePosterUrl(rail.id),
        rail.title, imageLoader, if (variant == 1) rail.releaseDate?.take(4) else null,
        isFavorite = false, isCompleted = false, progress = null,
        onClick = { onItemClick(item) }, onFocused = { onItemFocused(item) }, onLongClick = { onItemLongClick(item) },
        onUserInteraction = onUserInteraction,
    )
}

// ---- progress (the map of HomeViewModel.refreshCardProgress) ----

/** A poster item's saved progress: a movie's, or a series' newest episode. */
internal fun lookupItemProgress(item: Any, progressMap: Map<String, WatchHistoryEntry>): WatchHistoryEntry? = when (item) {
    is VodMovie -> progressMap["movie:" + item.streamId] ?: item.tmdbId?.let { progressMap["movie:$it"] }
    is SeriesItem -> progressMap["series:" + item.seriesId] ?: item.tmdbId?.let { progressMap["series:$it"] }
    is VodRailItem -> progressMap[(if (item.type == "series") "series:" else "movie:") + item.id]
    else -> null
}

/** A favourite's saved progress (movies and series; channels have none). */
internal fun lookupChannelProgress(item: FavoriteItem, progressMap: Map<String, WatchHistoryEntry>): WatchHistoryEntry? = when (item.type) {
    ContentType.MOVIE -> progressMap["movie:" + (item.tmdbId ?: item.id)] ?: progressMap["movie:" + item.id]
    ContentType.SERIES -> progressMap["series:" + (item.tmdbId ?: item.id)] ?: progressMap["series:" + item.id]
    else -> null
}

/** The rating as the card shows it: the catalogue's text, else the five-star value. */
internal fun formatRating(rating: String?, rating5Based: Double?): String? =
    rating?.takeIf { it.isNotBlank() } ?: rating5Based?.let { String.format("%.1f", it) }

/** Marked watched, or played to 93%. */
internal fun isItemCompleted(item: Any, isWatched: (Any) -> Boolean, progress: WatchHistoryEntry?): Boolean =
    isWatched(item) || (progress?.progress ?: 0f) >= 0.93f

/**
 * Focus on a last-watched card, as the first commit's HomeListContent (kind 4, in an R8 bag that
 * stays out) did it: the rail position is remembered, the card goes to the hero and its details
 * load (an episode's by its series).
 */
internal class LastWatchedSelectAction(
    private val context: Context,
    private val listState: LazyListState,
    private val viewModel: HomeViewModel,
    private val focusedItem: MutableState<FocusedItem?>,
) : (LastWatchedItem) -> Unit {
    override fun invoke(item: LastWatchedItem) {
        FocusMemory.saveRailFocus(context, "last_watched", item.id, listState.firstVisibleItemIndex, listState.firstVisibleItemScrollOffset)
        val mode = when (item.contentType) {
            "episode" -> "series"
            "live", "247" -> item.contentType
            else -> "vod"
        }
        focusedItem.value = FocusedItem(item.id, item.title, item.imageUrl, null, null, null, null, null, null, mode,
            item.tmdbId, item.epgNow, item.epgNext, item.epgNowStartEpoch, item.epgNextStartEpoch)
        if (mode != "live" && mode != "247") viewModel.loadHeroDetails(item.tmdbId ?: item.id, mode)
    }
}

/** The focused card in the hero: its details once loaded (HeroDetailLoader), else its own title and programme. */
@Composable
internal fun HeroPanel(info: HeroContentInfo?, focused: FocusedItem?) {
    focused ?: return
    val details = info?.takeIf { it.id == focused.id || it.id == focused.tmdbId }
    Column(Modifier.fillMaxWidth().background(Color(0xFF263238)).padding(16.dp, 10.dp).testTag("hero_details")) {
        Text(details?.title ?: focused.title, color = Color.White, fontSize = 20.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
        listOfNotNull(details?.year, details?.rating, details?.duration, details?.genre).filter { it.isNotBlank() }
            .joinToString(" · ").takeIf { it.isNotEmpty() }?.let { Text(it, color = Color.LightGray, fontSize = 13.sp) }
        (details?.plot ?: focused.epgNow?.let { "Now: $it" + (focused.epgNext?.let { n -> " · Next: $n" } ?: "") })?.let {
            Text(it, color = Color.LightGray, fontSize = 13.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
        }
    }
}
