@file:JvmMultifileClass
@file:JvmName("HomeScreenKt")

package app.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.viewModelScope
import app.image.CronetImageLoader
import app.navigation2.PlayerUrlBuilder
import app.player.ui.HeroAdCarousel
import com.drareza.data.model.HeroAd
import com.drareza.data.model.SeriesItem
import com.drareza.data.model.VodMovie
import com.drareza.data.model.VodRailItem
import favorites.ContentType
import favorites.FavoriteItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * My TV's content over its view model: the focused card's hero, the hero ads, the error or loading
 * line, last watched (HomeRowItem), continue watching (movies, then episodes: ContinueWatchingItem2),
 * the favourites rail (RailItemComposable) and the VOD rails (gridItemsContent). OK on a card plays
 * it ([onPlay] takes a player route) or opens its movie ([onOpenMovie]) or series ([onOpenSeries]);
 * Menu or a held OK removes a continue-watching or last-watched card, takes a favourite off My TV and
 * adds a rail title to it. While the screen is in front the view model refreshes on its own
 * (ToggleSyncCoroutine) and card progress is read again (HomeStartupJob).
 */
@Composable
fun HomeContent(
    viewModel: HomeViewModel,
    title: String,
    heroAds: List<HeroAd>,
    error: String?,
    loading: Boolean,
    onPlay: (String) -> Unit,
    onOpenMovie: (String) -> Unit,
    onOpenSeries: (String) -> Unit,
    imageLoader: CronetImageLoader,
    modifier: Modifier = Modifier,
    heroIntervalMs: Long = 7000L,
) {
    val vm = viewModel
    val context = LocalContext.current
    val rails by vm.railsState.collectAsState()
    val movies by vm.favoritesState.collectAsState()
    val episodes by vm.watchHistoryState.collectAsState()
    val lastWatched by vm.watchHistoryItemsState.collectAsState()
    val favorites by vm.newReleasesState.collectAsState()
    val progress by vm.cardProgressState.collectAsState()
    val heroInfo by vm.selectedRailIdState.collectAsState()
    val nowNext by vm.favoriteNowNext.collectAsState()
    // Read so that the My TV marks of the posters follow the favourites.
    vm.favoritesManager.favorites.collectAsState().value

    val focusedItem = remember { mutableStateOf<FocusedItem?>(null) }
    val showHeroDetails = remember { mutableStateOf(true) }
    LaunchedEffect(focusedItem.value) { DebouncedUpdate(showHeroDetails, focusedItem, vm).invoke(this) }

    // Auto refresh and card progress follow the screen being in front.
    val lifecycleState by LocalLifecycleOwner.current.lifecycle.currentStateFlow.collectAsState()
    val inFront = lifecycleState.isAtLeast(Lifecycle.State.RESUMED)
    val started = remember { mutableStateOf(false) }
    if (inFront) started.value = true
    LaunchedEffect(inFront, started.value) {
        @Suppress("UNCHECKED_CAST")
        (ToggleSyncCoroutine(started, vm, null, inFront) as suspend CoroutineScope.() -> Unit).invoke(this)
        @Suppress("UNCHECKED_CAST")
        (HomeStartupJob(started, vm, null, inFront) as suspend CoroutineScope.() -> Unit).invoke(this)
    }

    // Last watched's live shortcut (ItemPlayHandler): a resolved route is played here.
    val pendingId = remember { mutableStateOf<String?>(null) }
    val pendingUrl = remember { mutableStateOf<String?>(null) }
    val isPlaying = remember { mutableStateOf(false) }
    val resumeFlag = remember { mutableStateOf(true) }
    val resolvedUrl = remember { mutableStateOf<String?>(null) }
    LaunchedEffect(resolvedUrl.value) { resolvedUrl.value?.let { resolvedUrl.value = null; onPlay(it) } }

    val top = remember { FocusRequester() }
    val listState = rememberLazyListState()
    val openRailItem: (Any) -> Unit = { item ->
        when (item) {
            is VodMovie -> onOpenMovie(item.streamId)
            is SeriesItem -> onOpenSeries(item.seriesId)
            is VodRailItem -> when (HomeRules.destinationOf(item.type)) {
                "series" -> onOpenSeries(item.id)
                "channel" -> onPlay(PlayerUrlBuilder.buildPlayerUrl("live", item.id, item.title, isLive = true))
                else -> onOpenMovie(item.id)
            }
        }
    }
    Column(modifier.fillMaxSize().background(HomeBackground)) {
        HeroPanel(heroInfo, focusedItem.value)
        LazyColumn(
            modifier = Modifier.fillMaxSize().testTag("home"),
            state = listState,
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            item("title") {
                Text(title, color = Color.White, fontSize = 22.sp, modifier = Modifier.padding(16.dp, 12.dp, 16.dp, 0.dp))
            }
            if (heroAds.isNotEmpty()) {
                item("hero") {
                    HeroAdCarousel(heroAds, imageLoader, heroIntervalMs, { openHeroAd(it, onPlay, onOpenMovie, onOpenSeries) },
                        Modifier.fillMaxWidth().height(200.dp).focusRequester(top).testTag("hero"))
                }
            }
            if (error != null) {
                item("error") { Text(error, color = Color(0xFFFF8A80), modifier = Modifier.padding(16.dp)) }
            } else if (loading && rails.isEmpty()) {
                item("loading") { Text("Loading…", color = Color.LightGray, modifier = Modifier.padding(16.dp)) }
            }
            if (lastWatched.isNotEmpty()) {
                item("last_watched") {
                    HomeRowItem(imageLoader, true, vm, onPlay, context, listState, top, remember(lastWatched) { mutableStateOf(lastWatched) },
                        remember { mutableStateOf(false) }, pendingId, pendingUrl, isPlaying, resumeFlag, resolvedUrl, focusedItem).invoke(this)
                }
            }
            if (movies.isNotEmpty()) {
                item("cw_movies") {
                    renderContinueWatchingRail(
                        movies, imageLoader, true,
                        remember(vm, onPlay) { ContinueWatchingItemAction(vm, onPlay, 1) },
                        remember(context, listState) { ContinueWatchingSelectAction(context, listState, focusedItem, 1) },
                        remember(vm) { HomeItemHandler(vm, 7) },
                        if (lastWatched.isEmpty()) remember(top) { CloseTask(top, 3) } else null,
                        "Continue Watching: Movies",
                    )
                }
            }
            if (episodes.isNotEmpty()) {
                item("cw_episodes") {
                    ContinueWatchingItem2(imageLoader, vm, onPlay, context, listState, top, remember(episodes) { mutableStateOf<Any?>(episodes) },
                        remember { mutableStateOf<Any?>(true) }, focusedItem, remember(lastWatched) { mutableStateOf<Any?>(lastWatched) },
                        remember(movies) { mutableStateOf<Any?>(movies) }).invoke(this)
                }
            }
            if (favorites.isNotEmpty()) {
                item("favorites") {
                    FavoritesRail(vm, favorites, imageLoader, progress, { openFavorite(vm, it, onPlay, onOpenMovie, onOpenSeries) }) { item ->
                        focusedItem.value = favoriteFocus(vm, item, nowNext)
                    }
                }
            }
            itemsIndexed(rails, key = { i, r -> "rail:" + i + ":" + r.chunk1Url }) { index, rail ->
                LaunchedEffect(rail.chunk1Url) { vm.prefetchRailChunk(index) }
                if (rail.items.isNotEmpty()) {
                    VodRail(vm, index, rail, imageLoader, progress, openRailItem, focusedItem)
                }
            }
        }
    }
}

/** The favourites rail: a tile per favourite (RailItemComposable), the first card images fetched ahead (RailTitleSaver). */
@Composable
private fun FavoritesRail(
    vm: HomeViewModel,
    favorites: List<FavoriteItem>,
    imageLoader: CronetImageLoader,
    progress: Map<String, com.drareza.data.repository.WatchHistoryEntry>,
    onClick: (FavoriteItem) -> Unit,
    onFocus: (FavoriteItem) -> Unit,
) {
    @Suppress("UNCHECKED_CAST")
    LaunchedEffect(favorites, block = RailTitleSaver(favorites, imageLoader, null) as suspend CoroutineScope.() -> Unit)
    val onLongClick = remember(vm) { HomeItemHandler(vm, 1) }
    val watched = remember(vm) { HomeItemHandler(vm, 0) }
    val requester = remember { FocusRequester() }
    Column(Modifier.fillMaxWidth()) {
        Text("My TV", color = Color.White, fontSize = 16.sp, modifier = Modifier.padding(start = 16.dp, bottom = 6.dp))
        LazyRow(horizontalArrangement = Arrangement.spacedBy(10.dp), contentPadding = PaddingValues(horizontal = 16.dp)) {
            items(favorites.size) { index ->
                RailItemComposable(index, favorites, imageLoader, true, progress, onClick, { onLongClick(it) }, onFocus,
                    { }, -1, requester, { watched(it) as Boolean })
            }
        }
    }
}

/** A VOD rail of posters (gridItemsContent); focus on its last card asks for the next chunk. */
@Composable
private fun VodRail(
    vm: HomeViewModel,
    index: Int,
    rail: CategoryRail,
    imageLoader: CronetImageLoader,
    progress: Map<String, com.drareza.data.repository.WatchHistoryEntry>,
    onItemClick: (Any) -> Unit,
    focusedItem: MutableState<FocusedItem?>,
) {
    val addToMyTv = remember(vm) { HomeItemHandler(vm, 2) }
    val isFavorite = remember(vm) { HomeItemHandler(vm, 3) }
    val isWatched = remember(vm) { HomeItemHandler(vm, 4) }
    val requester = remember { FocusRequester() }
    Column(Modifier.fillMaxWidth()) {
        Text(rail.categoryName.ifBlank { "…" }, color = Color.White, fontSize = 16.sp, modifier = Modifier.padding(start = 16.dp, bottom = 6.dp))
        LazyRow(horizontalArrangement = Arrangement.spacedBy(10.dp), contentPadding = PaddingValues(horizontal = 16.dp)) {
            items(rail.items.size, itemContent = gridItemsContent(
                rail.items, null, requester, progress, { isFavorite(it) as Boolean }, { isWatched(it) as Boolean }, imageLoader, onItemClick,
                { i, item ->
                    focusedItem.value = railFocus(item)
                    if (i == rail.items.lastIndex) vm.loadMore(index)
                },
                { addToMyTv(it) }, { },
            ))
        }
    }
}

/** The hero's view of a focused favourite: a channel with its now/next, a movie or series by its catalogue id. */
private fun favoriteFocus(vm: HomeViewModel, item: FavoriteItem, nowNext: Map<String, app.epg.NowNext?>): FocusedItem = when (item.type) {
    ContentType.MOVIE, ContentType.SERIES -> FocusedItem(item.tmdbId ?: item.id, item.name, item.imageUrl, null, null, null, null, null, null,
        if (item.type == ContentType.MOVIE) "vod" else "series", item.tmdbId)
    else -> nowNext[vm.resolveFavoriteName(item)].let {
        FocusedItem(item.id, item.name, item.imageUrl, null, null, null, null, null, null,
            if (item.type == ContentType.STREAM_247) "247" else "live", null, it?.nowTitle, it?.nextTitle, it?.nowStartEpoch, it?.nextStartEpoch)
    }
}

/** The hero's view of a focused rail poster. */
private fun railFocus(item: Any): FocusedItem? = when (item) {
    is VodMovie -> FocusedItem(item.tmdbId ?: item.streamId, item.name, null, null, null, null, null, null, null, "vod", item.tmdbId)
    is SeriesItem -> FocusedItem(item.tmdbId ?: item.seriesId, item.name, null, null, null, null, null, null, null, "series", item.tmdbId)
    is VodRailItem -> when (HomeRules.destinationOf(item.type)) {
        "channel" -> FocusedItem(item.id, item.title, null, null, null, null, null, null, null, "live", null)
        "series" -> FocusedItem(item.id, item.title, null, null, null, null, null, null, null, "series", item.id)
        else -> FocusedItem(item.id, item.title, null, null, null, null, null, null, null, "vod", item.id)
    }
    else -> null
}

private val HomeBackground = Color(0xFF101418)

/**
 * OK on a favourite, as the first commit's HomeContentHandler (kind 0; it stays out in compiled form)
 * does it: a movie or series opens its detail, a channel plays through its published route (RailUrlResolver).
 */
fun openFavorite(vm: HomeViewModel, item: FavoriteItem, onPlay: (String) -> Unit, onOpenMovie: (String) -> Unit, onOpenSeries: (String) -> Unit) {
    when (item.type) {
        ContentType.MOVIE -> onOpenMovie(item.tmdbId ?: item.id)
        ContentType.SERIES -> onOpenSeries(item.tmdbId ?: item.id)
        else -> vm.viewModelScope.launch(block = RailUrlResolver(vm, item, onPlay))
    }
}

/** A hero ad's call to action: its movie, series or channel (other action types open nothing here). */
fun openHeroAd(ad: HeroAd, onPlay: (String) -> Unit, onOpenMovie: (String) -> Unit, onOpenSeries: (String) -> Unit) {
    val target = ad.actionTarget?.takeIf { it.isNotBlank() } ?: return
    when (ad.actionType) {
        "movie_detail" -> onOpenMovie(target)
        "series_detail" -> onOpenSeries(target)
        "live_channel" -> onPlay(PlayerUrlBuilder.buildPlayerUrl("live", target, ad.title, isLive = true))
    }
}
