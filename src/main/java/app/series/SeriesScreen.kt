package app.series

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.combinedClickable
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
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
import app.progress.WatchPosition
import com.drareza.data.model.SeriesItem
import com.drareza.data.model.VodRailItem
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
 * end. Opening a card calls [onSeriesClick] with the series id; the focused card is remembered, so
 * coming back (or opening the screen for [categoryId]) focuses that rail and card again. The
 * navigation callbacks are the app's sections (the side bar's targets).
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
    val positions by vm.watchPositions.collectAsState()
    val listState = rememberLazyListState()
    // The card to focus: the saved one, or the first card of the requested category's rail.
    var savedFocus by remember { mutableStateOf(vm.savedFocus()) }
    val targetCategory = categoryId?.takeIf { it.isNotBlank() } ?: savedFocus?.categoryId
    val targetItem = if (targetCategory == savedFocus?.categoryId) savedFocus?.itemId else null
    val focusRequester = remember { FocusRequester() }
    var focusRestored by remember { mutableStateOf(false) }
    var cardFocused by remember { mutableStateOf(false) }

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

    val focusRail = when {
        targetCategory == null -> 0
        else -> rails.indexOfFirst { it.categoryId == targetCategory || seriesRailKey(it) == targetCategory }.coerceAtLeast(0)
    }
    // Scrolls to the target rail once it is known, loads it, then focuses its card.
    LaunchedEffect(rails.size, focusRail) {
        if (focusRestored || rails.isEmpty()) return@LaunchedEffect
        vm.requestRailItems(focusRail)
        listState.scrollToItem(focusRail)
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

    val heroAds by vm.heroAds.collectAsState()
    val heroAdRotationMs by vm.heroAdRotationMs.collectAsState()
    Column(modifier = Modifier.fillMaxSize().background(ScreenBackground).testTag("series_screen")) {
    CatalogueNavigationBar(
        "Series", onNavigateHomeRoot, onNavigateToMyTv, onNavigateToLiveTv, onNavigateToMovies, onNavigateToSeries,
        onNavigateToLiveSports, onNavigateToStreams247, onNavigateToAdult, onNavigateToItalia, onNavigateToSearch, onNavigateToSettings,
        onNavigateToProfileSelector,
    )
    CatalogueHeroPanel(heroAds, heroAdRotationMs, imageLoader, seriesHeroAdClick(onSeriesClick) {})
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
            itemsIndexed(rails, key = { index, rail -> "${seriesRailKey(rail)}_$index" }) { railIndex, rail ->
                LaunchedEffect(railIndex) { vm.requestRailItems(railIndex) }
                val focusItemIndex = if (railIndex == focusRail) {
                    rail.items.indexOfFirst { seriesCardId(it) == targetItem }.coerceAtLeast(0)
                } else {
                    -1
                }
                SeriesRail(
                    railIndex = railIndex,
                    rail = rail,
                    imageLoader = imageLoader,
                    positions = positions,
                    focusItemIndex = focusItemIndex,
                    focusRequester = focusRequester,
                    onClick = { itemIndex, id ->
                        vm.saveFocus(rail.categoryId, id, railIndex, itemIndex)
                        onSeriesClick(id)
                    },
                    onFocused = { itemIndex, id ->
                        cardFocused = true
                        // Focus that moves while the screen is left (the detail coming in) is not the user's: it is not saved.
                        if (lifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                            vm.saveFocus(rail.categoryId, id, railIndex, itemIndex)
                        }
                        vm.onItemFocused(railIndex, itemIndex)
                    },
                )
            }
        }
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

/** One rail: its title and a row of series cards. */
@Composable
internal fun SeriesRail(
    railIndex: Int,
    rail: CategoryRail,
    imageLoader: CronetImageLoader,
    positions: Map<String, WatchPosition>,
    focusItemIndex: Int,
    focusRequester: FocusRequester,
    onClick: (Int, String) -> Unit,
    onFocused: (Int, String) -> Unit,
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
            itemsIndexed(rail.items, key = { index, item -> "${seriesCardId(item)}_$index" }) { index, item ->
                val id = seriesCardId(item) ?: return@itemsIndexed
                SeriesCard(
                    id = id,
                    title = seriesCardTitle(item),
                    imageLoader = imageLoader,
                    progress = positions[id]?.fraction,
                    modifier = if (index == focusItemIndex) Modifier.focusRequester(focusRequester) else Modifier,
                    onClick = { onClick(index, id) },
                    onFocus = { onFocused(index, id) },
                )
            }
        }
    }
}

/** A series card: the rail image, the title and a progress bar when an episode was started. */
@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun SeriesCard(
    id: String,
    title: String,
    imageLoader: CronetImageLoader,
    progress: Float?,
    modifier: Modifier,
    onClick: () -> Unit,
    onFocus: () -> Unit,
) {
    var focused by remember { mutableStateOf(false) }
    Column(
        modifier = modifier
            .width(160.dp)
            .testTag("card_$id")
            .onFocusChanged {
                focused = it.isFocused
                if (it.isFocused) onFocus()
            }
            .combinedClickable(onClick = onClick),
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
            if (progress != null && progress > 0f) {
                LinearProgressIndicator(
                    progress = { progress },
                    modifier = Modifier.fillMaxWidth().height(3.dp).align(Alignment.BottomCenter),
                    color = FocusColor,
                )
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
