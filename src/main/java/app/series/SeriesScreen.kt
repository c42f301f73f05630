package app.series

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
import app.navigation2.GridFocusTarget
import app.catalog.ImageUrls
import app.image.CronetImageLoader
import com.drareza.data.model.SeriesItem
import com.drareza.data.model.VodRailItem
import app.browse.KeyToggleHandler
import app.category.CatalogueFocusedInfo
import app.category.CatalogueHeroPanel
import app.category.CatalogueNavigationBar
import app.ralravik.seriesHeroAdClick
import image.RemoteImage
import kotlinx.coroutines.delay

private val ScreenBackground = Color(0xFF161717)
private val FocusColor = Color(0xFF00A8E1)

/**
 * The series catalogue (route series?categoryId=; NavRouteContent's SeriesCategoryScreen): the
 * rails of the series manifest, each loading when it comes into view and paging as focus nears its
 * end (RailListContent / RailItemContent). Opening a card calls [onSeriesClick] with the series id;
 * the focused card is remembered, so coming back (or opening the screen for [categoryId]) focuses
 * that rail and card again, and the focused series' details show under the hero. The navigation
 * callbacks are the app's sections (the side bar's targets).
 */
@Composable
fun SeriesScreen(
    categoryId: String?,
    onSeriesClick: (String) -> Unit,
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
    viewModel: SeriesViewModel? = null,
) {
    val vm = viewModel ?: hiltViewModel<SeriesViewModel>()
    val rails by vm.rails.collectAsState()
    val isLoading by vm.isLoading.collectAsState()
    val listState = rememberLazyListState()
    val context = LocalContext.current
    // The card to focus: the saved one, or the first card of the requested category's rail.
    var savedFocus by remember { mutableStateOf(vm.savedFocus()) }
    val targetCategory = categoryId?.takeIf { it.isNotBlank() } ?: savedFocus?.categoryId
    val targetItem = if (targetCategory == savedFocus?.categoryId) savedFocus?.itemId else null
    val focusRequester = remember { FocusRequester() }
    // The rail pieces' states: the rails with each card as a SeriesItem (a first chunk's rail items
    // converted as later chunks are) and those series by id, whether a rail holds focus, whether the
    // card to focus again is still to take it, and the focused rail and card.
    val railsState = remember { mutableStateOf(emptyList<CategoryRail>()) }
    railsState.value = remember(rails) {
        rails.map { rail -> rail.copy(items = rail.items.map { if (it is VodRailItem) vm.toSeriesItem(it) else it }) }
    }
    val seriesMap = remember { mutableStateOf(emptyMap<String, SeriesItem>()) }
    seriesMap.value = remember(railsState.value) { railsState.value.flatMap { it.items }.filterIsInstance<SeriesItem>().associateBy { it.seriesId } }
    val isRailFocused = remember { mutableStateOf(false) }
    val isSelectionActive = remember { mutableStateOf(true) }
    val focusedRail = remember { mutableStateOf(-1) }
    val focusedItem = remember { mutableStateOf(-1) }

    BackHandler { onBack() }

    // A quick back returns to this same composition (its exit transition not finished): the restore
    // below ran already, and when the detail's focused node goes Compose's default focus lands on the
    // top-left card. The card saved when the screen paused is focused again on resume.
    val lifecycleOwner = LocalLifecycleOwner.current
    DisposableEffect(lifecycleOwner) {
        var leftWith: GridFocusTarget? = null
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_PAUSE) leftWith = vm.savedFocus()
            if (event == Lifecycle.Event.ON_RESUME && leftWith != null) {
                savedFocus = leftWith
                leftWith = null
                isSelectionActive.value = true
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }

    val focusRail = when {
        targetCategory == null -> 0
        else -> rails.indexOfFirst { it.categoryId == targetCategory || seriesRailKey(it) == targetCategory }.coerceAtLeast(0)
    }
    // The card to focus again (RailItemContent highlights it in its rail): the saved card, or the
    // first card of the requested category's rail once it is loaded.
    val selection = targetCategory?.let {
        val rail = railsState.value.getOrNull(focusRail)
        (targetItem ?: rail?.items?.firstOrNull()?.let(::seriesCardId))?.let { id -> GridFocusTarget(focusRail, 0, rail?.categoryId ?: it, id) }
    }
    // Scrolls to the target rail once it is known (again once loaded, with its height) and loads it.
    val focusRailLoaded = rails.getOrNull(focusRail)?.isLoaded == true
    LaunchedEffect(rails.size, focusRail, focusRailLoaded) {
        if (!isSelectionActive.value || rails.isEmpty()) return@LaunchedEffect
        vm.requestRailItems(focusRail)
        listState.scrollToItem(focusRail)
    }
    // With no card to focus again, the first rail's first card takes focus once loaded.
    val firstRailLoaded = rails.firstOrNull()?.isLoaded == true
    LaunchedEffect(firstRailLoaded) {
        if (targetCategory != null || !firstRailLoaded) return@LaunchedEffect
        // The card may take a few frames to come into view: ask again until it takes focus.
        repeat(30) {
            delay(32)
            if (runCatching { focusRequester.requestFocus() }.isSuccess && isRailFocused.value) return@LaunchedEffect
        }
    }
    // A card took focus: it is remembered (focus that moves while the screen is left is not the
    // user's), the rail pages on, and the focused series' details load for the hero (loadFocusedItem,
    // then HeroSyncJob once focus rests 400 ms, then ContentIdObserverJob).
    val focusedSeries = remember { mutableStateOf<FocusedSeries?>(null) }
    val focusedOutput = remember { mutableStateOf<FocusedSeries?>(null) }
    val heroSeries = remember { mutableStateOf<FocusedSeries?>(null) }
    LaunchedEffect(focusedRail.value, focusedItem.value) {
        val rail = railsState.value.getOrNull(focusedRail.value) ?: return@LaunchedEffect
        val id = seriesCardId(rail.items.getOrNull(focusedItem.value)) ?: return@LaunchedEffect
        if (id == selection?.itemId) isSelectionActive.value = false
        if (lifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            vm.saveFocus(rail.categoryId, id, focusedRail.value, focusedItem.value)
        }
        vm.onItemFocused(focusedRail.value, focusedItem.value)
        loadFocusedItem(GridFocusTarget(focusedRail.value, focusedItem.value, rail.categoryId, id), railsState, focusedSeries, focusedOutput)
    }
    LaunchedEffect(focusedOutput.value) { HeroSyncJob(focusedOutput, heroSeries).run() }
    LaunchedEffect(heroSeries.value) { ContentIdObserverJob(heroSeries, vm).run() }
    val heroInfo = vm.selectedKeyState.value

    val heroAds by vm.heroAds.collectAsState()
    val heroAdRotationMs by vm.heroAdRotationMs.collectAsState()
    Column(modifier = Modifier.fillMaxSize().background(ScreenBackground).testTag("series_screen")) {
    CatalogueNavigationBar(
        "Series", onNavigateHomeRoot, onNavigateToMyTv, onNavigateToLiveTv, onNavigateToMovies, onNavigateToSeries,
        onNavigateToLiveSports, onNavigateToStreams247, onNavigateToAdult, onNavigateToItalia, onNavigateToSearch, onNavigateToSettings,
        onNavigateToProfileSelector, focusRequester,
    )
    CatalogueHeroPanel(heroAds, heroAdRotationMs, imageLoader, seriesHeroAdClick(onSeriesClick) {})
    heroInfo?.let { CatalogueFocusedInfo(it.title, listOfNotNull(it.year, it.genre, it.rating).joinToString(" · "), it.plot) }
    Box(modifier = Modifier.fillMaxWidth().weight(1f)) {
        if (isLoading && rails.isEmpty()) {
            CircularProgressIndicator(modifier = Modifier.align(Alignment.Center), color = FocusColor)
        }
        LazyColumn(
            state = listState,
            modifier = Modifier.fillMaxSize().onFocusChanged { isRailFocused.value = it.hasFocus },
            contentPadding = PaddingValues(vertical = 24.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            content = RailListContent(
                railsState, vm, imageLoader, selection, focusRequester, context, listState, { onSeriesClick(it.seriesId) },
                isRailFocused, isSelectionActive, focusedRail, focusedItem, seriesMap,
            ),
        )
    }
    }
}

/** The key a rail is found by: its category id, else the rail name of its chunk URL. */
internal fun seriesRailKey(rail: CategoryRail): String =
    rail.categoryId.ifBlank { rail.chunk1Url.substringAfterLast('/').substringBeforeLast('_') }

/** The series id of a rail item (a rail chunk's item or a series of a later chunk). */
internal fun seriesCardId(item: Any?): String? = when (item) {
    is VodRailItem -> item.id
    is SeriesItem -> item.seriesId
    else -> null
}

private fun seriesCardTitle(item: Any?): String = when (item) {
    is VodRailItem -> item.title
    is SeriesItem -> item.name
    else -> ""
}

/** A rail's title. */
@Composable
internal fun SectionHeader(title: String) {
    Text(
        text = title,
        color = Color.White,
        fontSize = 18.sp,
        modifier = Modifier.padding(start = 48.dp, bottom = 8.dp),
    )
}

/**
 * One rail's row of series cards (under RailItemContent's SectionHeader): each card shows its
 * favourite and watched marks ([isFavorite] / [isWatched] by series id), OK opens it and MENU / INFO
 * or a held OK saves it to My TV or takes it off ([onSaveSeries], through KeyToggleHandler). The
 * first rail's first card takes [focusRequester]; the card of [selectedSeriesId] takes focus
 * itself once composed. The first cards' images are preloaded (SeriesIdCollector).
 */
@Composable
internal fun SeriesRail(
    railIndex: Int,
    type: String,
    items: List<Any>,
    isLoaded: Boolean,
    imageLoader: CronetImageLoader,
    isFirstRail: Boolean,
    isParentFocused: Boolean,
    focusRequester: FocusRequester?,
    selectedSeriesId: String?,
    onItemClick: (SeriesItem) -> Unit,
    onItemFocused: (Int, Any?) -> Unit,
    isFavorite: (Any?) -> Any,
    isWatched: (Any?) -> Any,
    seriesMap: Map<String, SeriesItem>,
    onSaveSeries: (Any?) -> Any,
) {
    val selectedIndex = items.indexOfFirst { seriesCardId(it) == selectedSeriesId }
    val rowState = rememberLazyListState(initialFirstVisibleItemIndex = selectedIndex.coerceAtLeast(0))
    val selectedRequester = remember { FocusRequester() }
    var focusedIndex by remember { mutableStateOf(-1) }
    LaunchedEffect(items) { SeriesIdCollector(items, imageLoader, null).invokeSuspend(Unit) }
    // The card may take a few frames to come into view: ask again until it takes focus.
    LaunchedEffect(selectedSeriesId, selectedIndex) {
        if (selectedIndex < 0) return@LaunchedEffect
        rowState.scrollToItem(selectedIndex)
        repeat(30) {
            delay(32)
            if (runCatching { selectedRequester.requestFocus() }.isSuccess && focusedIndex == selectedIndex) return@LaunchedEffect
        }
    }
    LazyRow(
        state = rowState,
        modifier = Modifier.fillMaxWidth().testTag("rail_$railIndex"),
        contentPadding = PaddingValues(horizontal = 48.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        itemsIndexed(items, key = { index, item -> "${seriesCardId(item)}_$index" }) { index, item ->
            val id = seriesCardId(item) ?: return@itemsIndexed
            val series = seriesMap[id] ?: item as? SeriesItem ?: return@itemsIndexed
            val ownRequester = remember { FocusRequester() }
            SeriesCard(
                id = id,
                title = seriesCardTitle(item),
                imageLoader = imageLoader,
                favorite = isFavorite(id) as Boolean,
                watched = isWatched(id) as Boolean,
                // One requester a card (the one that changes keeps the card's modifiers, and its focus).
                modifier = Modifier.focusRequester(
                    when {
                        index == selectedIndex -> selectedRequester
                        isFirstRail && index == 0 && focusRequester != null -> focusRequester
                        else -> ownRequester
                    },
                ),
                onClick = { onItemClick(series) },
                onFocus = {
                    focusedIndex = index
                    onItemFocused(index, item)
                },
                onSave = { onSaveSeries(series) },
            )
        }
    }
}

/** A series card: the rail image, the title and its marks: a heart when a favourite, a tick when watched. */
@Composable
internal fun SeriesCard(
    id: String,
    title: String,
    imageLoader: CronetImageLoader,
    favorite: Boolean,
    watched: Boolean,
    modifier: Modifier,
    onClick: () -> Unit,
    onFocus: () -> Unit,
    onSave: () -> Unit,
) {
    var focused by remember { mutableStateOf(false) }
    val held = remember { mutableStateOf(false) }
    val keys = KeyToggleHandler(onClick, onSave, favorite, LocalContext.current, held)
    Column(
        modifier = modifier
            .width(160.dp)
            .testTag("card_$id")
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
                model = ImageUrls.railSeriesCardUrl(id),
                contentDescription = title,
                modifier = Modifier.fillMaxSize(),
                imageLoader = imageLoader,
                contentScale = ContentScale.Crop,
            )
            if (favorite) {
                Text("\u2665", color = FocusColor, modifier = Modifier.align(Alignment.TopEnd).padding(4.dp).testTag("favorite_$id"))
            }
            if (watched) {
                Text("\u2713", color = Color.White, modifier = Modifier.align(Alignment.TopStart).padding(4.dp).testTag("watched_$id"))
            }
        }
        Text(
            text = title,
            color = if (focused) Color.White else Color.LightGray,
            fontSize = 13.sp,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.padding(top = 4.dp),
        )
    }
}
