package app.category

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import app.browse.KeyToggleHandler
import app.navigation2.GridFocusTarget
import app.catalog.ImageUrls
import app.image.CronetImageLoader
import com.drareza.data.model.VodMovie
import com.drareza.data.model.VodRailItem
import app.ralravik.movieHeroAdClick
import image.RemoteImage
import kotlinx.coroutines.delay

private val ScreenBackground = Color(0xFF161717)
private val FocusColor = Color(0xFF00A8E1)

/**
 * The movies catalogue (route movies?categoryId=): the rails of the movies manifest, each rail
 * loading when it comes into view and paging as focus nears its end. Opening a card calls
 * [onMovieClick] with the movie id; the focused card is remembered, so coming back (or opening
 * the screen for [categoryId]) focuses that rail and card again. MENU / INFO or a held OK on a card
 * adds it to My TV (its favourite) or takes it off; the focused movie's details show under the hero.
 * The navigation callbacks are the app's sections (the side bar's targets).
 */
@Composable
fun CategoryScreen(
    categoryId: String?,
    onMovieClick: (String) -> Unit,
    onBack: () -> Unit,
    onNavigateHomeRoot: () -> Unit,
    onNavigateToMyTv: () -> Unit,
    onNavigateToLiveTv: () -> Unit,
    onNavigateToMovies: () -> Unit,
    onNavigateToSeries: () -> Unit,
    onNavigateToLiveSports: () -> Unit,
    onNavigateToStreams247: () -> Unit,
    onNavigateToAdult: () -> Unit,
    onNavigateToItalia: () -> Unit,
    onNavigateToSearch: () -> Unit,
    onNavigateToSettings: () -> Unit,
    onNavigateToProfileSelector: () -> Unit,
    imageLoader: CronetImageLoader,
    contentKey: String? = null,
    viewModel: MoviesViewModel? = null,
) {
    val vm = viewModel ?: hiltViewModel<MoviesViewModel>()
    val rails by vm.rails.collectAsState()
    val isLoading by vm.isLoading.collectAsState()
    val progress by vm.progress.collectAsState()
    val refreshCounter by vm.refreshCounter.collectAsState()
    val listState = rememberLazyListState()
    // The card to focus: the saved one, or the first card of the requested category's rail.
    var savedFocus by remember(contentKey) { mutableStateOf(vm.savedFocus()) }
    val targetCategory = categoryId?.takeIf { it.isNotBlank() } ?: savedFocus?.categoryId
    val targetItem = if (targetCategory == savedFocus?.categoryId) savedFocus?.itemId else null
    val focusRequester = remember { FocusRequester() }
    var focusRestored by remember { mutableStateOf(false) }
    var cardFocused by remember { mutableStateOf(false) }
    // The focused card's details (SelectedItemLoader), kept once focus rests 400 ms (StateSyncTask),
    // whose movie's details then load into featuredMovie (ContentLoadTask).
    val railsState = remember { mutableStateOf(rails) }
    railsState.value = rails
    var focusedCard by remember { mutableStateOf<GridFocusTarget?>(null) }
    val loadedItem = remember { mutableStateOf<RailItemDetails?>(null) }
    val selectedItem = remember { mutableStateOf<RailItemDetails?>(null) }
    val restingItem = remember { mutableStateOf<Content?>(null) }
    LaunchedEffect(focusedCard) { SelectedItemLoader(focusedCard, railsState, loadedItem, selectedItem)() }
    LaunchedEffect(selectedItem.value) { StateSyncTask(selectedItem, restingItem).run() }
    LaunchedEffect(restingItem.value) { ContentLoadTask(restingItem, vm).run() }
    val featured by vm.featuredMovie.collectAsState()
    val isFavorite = remember(vm) { RailItemHandler(vm, 0) }
    val toggleFavorite = remember(vm) { RailItemHandler(vm, 1) }

    BackHandler { onBack() }

    // A quick back returns to this same composition (its exit transition not finished): the restore
    // below ran already, and when the detail's focused node goes Compose's default focus lands on the
    // top-left card (which saves itself). The card saved when the screen paused is focused again on resume.
    val lifecycleOwner = LocalLifecycleOwner.current
    DisposableEffect(lifecycleOwner) {
        var leftWith: GridFocusTarget? = null
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_PAUSE) leftWith = vm.savedFocus()
            if (event == Lifecycle.Event.ON_RESUME && leftWith != null) {
                savedFocus = leftWith
                leftWith = null
                focusRestored = false
                cardFocused = false
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }

    // Scrolls to the target rail once it is known, loads it, then focuses its card.
    LaunchedEffect(rails.size, targetCategory) {
        if (focusRestored || rails.isEmpty()) return@LaunchedEffect
        val railIndex = if (targetCategory == null) 0 else rails.indexOfFirst { it.categoryId == targetCategory || railKey(it) == targetCategory }
        if (railIndex >= 0) {
            vm.requestRail(railIndex)
            listState.scrollToItem(railIndex)
        }
    }
    val focusRail = when {
        targetCategory == null -> 0
        else -> rails.indexOfFirst { it.categoryId == targetCategory || railKey(it) == targetCategory }.coerceAtLeast(0)
    }
    val focusRailLoaded = rails.getOrNull(focusRail)?.isLoaded == true
    LaunchedEffect(focusRail, focusRailLoaded, focusRestored) {
        if (focusRestored || !focusRailLoaded) return@LaunchedEffect
        // The rail to focus is brought into view first, so its card is composed.
        listState.scrollToItem(focusRail)
        // The card may take a few frames to come into view (its rail scrolls in): ask again until it takes focus.
        repeat(30) {
            delay(32)
            if (runCatching { focusRequester.requestFocus() }.isSuccess && cardFocused) {
                focusRestored = true
                return@LaunchedEffect
            }
        }
    }

    val heroAd by vm.heroAdState.collectAsState()
    Column(modifier = Modifier.fillMaxSize().background(ScreenBackground).testTag("movies_screen")) {
    CatalogueNavigationBar(
        "Movies", onNavigateHomeRoot, onNavigateToMyTv, onNavigateToLiveTv, onNavigateToMovies, onNavigateToSeries,
        onNavigateToLiveSports, onNavigateToStreams247, onNavigateToAdult, onNavigateToItalia, onNavigateToSearch, onNavigateToSettings,
        onNavigateToProfileSelector, focusRequester,
    )
    CatalogueHeroPanel(heroAd.ads, heroAd.rotationIntervalSec * 1000L, imageLoader, movieHeroAdClick(onMovieClick) {})
    featured?.let { CatalogueFocusedInfo(it.title, listOfNotNull(it.year, it.duration, it.rating).joinToString(" · "), it.plot) }
    Box(modifier = Modifier.fillMaxWidth().weight(1f)) {
        if (isLoading && rails.isEmpty()) {
            CircularProgressIndicator(modifier = Modifier.align(Alignment.Center), color = FocusColor)
        }
        LazyColumn(
            state = listState,
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(vertical = 24.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            itemsIndexed(rails, key = { index, rail -> "${railKey(rail)}_$index" }) { railIndex, rail ->
                LaunchedEffect(railIndex) { ReloadTask(vm, railIndex).run() }
                val focusItemIndex = if (railIndex == focusRail) {
                    rail.items.filterIsInstance<VodRailItem>().indexOfFirst { it.id == targetItem }.coerceAtLeast(0)
                } else {
                    -1
                }
                movieRail(
                    railIndex = railIndex,
                    rail = rail,
                    imageLoader = imageLoader,
                    progress = progress,
                    isFavorite = { item -> refreshCounter.let { isFavorite(item) as Boolean } },
                    focusItemIndex = focusItemIndex,
                    focusRequester = focusRequester,
                    onClick = { itemIndex, item ->
                        vm.saveFocus(rail.categoryId, item.id, railIndex, itemIndex)
                        onMovieClick(item.id)
                    },
                    onFocused = { itemIndex, item ->
                        cardFocused = true
                        focusedCard = GridFocusTarget(railIndex, itemIndex, rail.categoryId, item.id)
                        vm.saveFocus(rail.categoryId, item.id, railIndex, itemIndex)
                        vm.onItemFocused(railIndex, itemIndex)
                    },
                    onLongClick = { item -> toggleFavorite(item) },
                )
            }
        }
    }
    }
}

/** The key a rail is found by: its category id, else the rail name of its chunk URL. */
internal fun railKey(rail: CategoryRail): String =
    rail.categoryId.ifBlank { rail.chunk1Url.substringAfterLast('/').substringBeforeLast('_') }

/** The id a rail item is remembered and found by: a rail item's id, a movie's stream id. */
fun itemKey(item: Any?): String? = when (item) {
    is VodRailItem -> item.id
    is VodMovie -> item.streamId
    else -> null
}

/** One rail: its title and a row of movie cards. */
@Composable
internal fun movieRail(
    railIndex: Int,
    rail: CategoryRail,
    imageLoader: CronetImageLoader,
    progress: Map<String, MovieRailProgress>,
    isFavorite: (VodRailItem) -> Boolean,
    focusItemIndex: Int,
    focusRequester: FocusRequester,
    onClick: (Int, VodRailItem) -> Unit,
    onFocused: (Int, VodRailItem) -> Unit,
    onLongClick: (VodRailItem) -> Unit,
) {
    Column(modifier = Modifier.fillMaxWidth().testTag("rail_$railIndex")) {
        Text(
            text = rail.categoryName,
            color = Color.White,
            fontSize = 18.sp,
            modifier = Modifier.padding(start = 48.dp, bottom = 8.dp),
        )
        val rowState = rememberLazyListState(initialFirstVisibleItemIndex = focusItemIndex.coerceAtLeast(0))
        LazyRow(
            state = rowState,
            contentPadding = PaddingValues(horizontal = 48.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            itemsIndexed(rail.items.filterIsInstance<VodRailItem>(), key = { index, item -> "${item.id}_$index" }) { index, item ->
                movieCard(
                    item = item,
                    imageLoader = imageLoader,
                    progress = progress[item.id],
                    isFavorite = isFavorite(item),
                    modifier = if (index == focusItemIndex) Modifier.focusRequester(focusRequester) else Modifier,
                    onClick = { onClick(index, item) },
                    onFocus = { onFocused(index, item) },
                    onLongClick = { onLongClick(item) },
                )
            }
        }
    }
}

/**
 * A movie card: the rail image, the title, a progress bar when started and a favourite mark. Its
 * keys go through KeyToggleHandler: OK opens it, MENU / INFO or a held OK toggles My TV (once a hold).
 */
@Composable
internal fun movieCard(
    item: VodRailItem,
    imageLoader: CronetImageLoader,
    progress: MovieRailProgress?,
    isFavorite: Boolean,
    modifier: Modifier,
    onClick: () -> Unit,
    onFocus: () -> Unit,
    onLongClick: () -> Unit,
) {
    var focused by remember { mutableStateOf(false) }
    val held = remember { mutableStateOf(false) }
    val keys = KeyToggleHandler(onClick, onLongClick, isFavorite, LocalContext.current, held)
    Column(
        modifier = modifier
            .width(160.dp)
            .testTag("card_${item.id}")
            .onFocusChanged {
                focused = it.isFocused
                if (it.isFocused) onFocus()
            }
            .onPreviewKeyEvent { keys(it) as Boolean }
            .clickable(onClick = onClick),
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(90.dp)
                .clip(RoundedCornerShape(6.dp))
                .background(Color(0xFF2A2B2B))
                .border(2.dp, if (focused) FocusColor else Color.Transparent, RoundedCornerShape(6.dp)),
        ) {
            RemoteImage(
                model = ImageUrls.railMovieCardUrl(item.id),
                contentDescription = item.title,
                modifier = Modifier.fillMaxSize(),
                imageLoader = imageLoader,
                contentScale = ContentScale.Crop,
            )
            if (isFavorite) {
                Text("\u2665", color = FocusColor, modifier = Modifier.align(Alignment.TopEnd).padding(4.dp))
            }
            val fraction = progress?.fraction() ?: 0f
            if (fraction > 0f) {
                LinearProgressIndicator(
                    progress = { fraction },
                    modifier = Modifier.fillMaxWidth().height(3.dp).align(Alignment.BottomCenter),
                    color = FocusColor,
                )
            }
        }
        Text(
            text = item.title,
            color = if (focused) Color.White else Color.LightGray,
            fontSize = 13.sp,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.padding(top = 4.dp),
        )
    }
}
