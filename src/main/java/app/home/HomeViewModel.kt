package app.home

import android.content.Context
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.catalog.ScheduleConfig
import app.epg.ChannelNameCache
import app.epg.EpgNowNextFetcher
import app.parental.AdultContentRegistry
import app.parental.ParentalControls
import app.watched.WatchedManager
import com.drareza.crash.StreamErrorReporter
import com.drareza.data.api.ContentApiService
import com.drareza.data.model.HeroAdResponse
import com.drareza.data.model.VodRailItem
import com.drareza.data.profile.ProfileManager
import com.drareza.data.repository.ActivityTracker
import com.drareza.data.repository.CatalogJsonSyncCoordinator
import com.drareza.data.repository.ContentFavoritesRepository
import com.drareza.data.repository.ContentRepository
import com.drareza.data.repository.CredentialsManager
import com.drareza.data.repository.HeroAdRepository
import com.drareza.data.repository.PlaybackSavesSyncCoordinator
import com.drareza.data.repository.WatchHistoryEntry
import com.drareza.data.repository.WatchProgressRepository
import favorites.ChannelWatchHistory
import favorites.FavoriteItem
import favorites.FavoritesManager
import java.util.Collections
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ralravik.CatalogInvalidationBus
import ralravik.LiveTvCatalogResolver

/**
 * View model of the home and "My TV" screens: the VOD rails of the home manifest (loaded chunk by
 * chunk), continue watching and last watched (movies and episodes from saved progress), the favourites rail and the
 * home hero ads. Its constructor arguments are the DI component's (ServiceProvider view-model slot 4),
 * in that order. Loading starts with the B2C session (B2cInitCoroutine); the rails follow.
 *
 * The state flows keep the names the screen's and the loaders' code use: loadingState is the
 * loading flag, hydrationEnabledState tells that the B2C session is initialised and
 * selectedRailState holds the subscription/connection error text shown instead of the rails.
 */
class HomeViewModel(
    val contentRepository: ContentRepository,
    val watchProgressRepository: WatchProgressRepository,
    val playbackSavesSyncCoordinator: PlaybackSavesSyncCoordinator,
    val contentFavoritesRepository: ContentFavoritesRepository,
    val favoritesManager: FavoritesManager,
    val watchedManager: WatchedManager,
    val channelWatchHistoryManager: ChannelWatchHistory,
    val activityTracker: ActivityTracker,
    val credentialsManager: CredentialsManager,
    val context: Context,
    val profileManager: dagger.Lazy<ProfileManager>,
    val streamErrorReporter: StreamErrorReporter,
    val heroAdRepository: HeroAdRepository,
    val liveTvCatalogResolver: LiveTvCatalogResolver,
    val channelNameRegistry: ChannelNameCache,
    val epgNowNextFetcher: EpgNowNextFetcher,
    val contentApiService: ContentApiService,
    val pinManager: ParentalControls,
    val adultHistoryRegistry: AdultContentRegistry,
    val adultContentFilter: ScheduleConfig,
    val catalogInvalidationBus: CatalogInvalidationBus,
    val catalogJsonSyncCoordinator: CatalogJsonSyncCoordinator,
) : ViewModel() {

    /** The home rails, in manifest order; a rail's items arrive with its first chunk. */
    @JvmField val railsState = MutableStateFlow<List<CategoryRail>>(emptyList())
    val rails: StateFlow<List<CategoryRail>> get() = railsState

    @JvmField val loadingState = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> get() = loadingState

    /** True once the B2C session is initialised. */
    @JvmField val hydrationEnabledState = MutableStateFlow(false)
    val isB2CInitialized: StateFlow<Boolean> get() = hydrationEnabledState

    /** Subscription or connection error text, or null. */
    @JvmField val selectedRailState = MutableStateFlow<String?>(null)
    val subscriptionError: StateFlow<String?> get() = selectedRailState

    /** The generic continue rail (cleared: movies and episodes have their own rails). */
    @JvmField val continueState = MutableStateFlow<List<ContinueWatchingItem>>(emptyList())
    /** Continue watching: movies. */
    @JvmField val favoritesState = MutableStateFlow<List<ContinueWatchingItem>>(emptyList())
    /** Continue watching: episodes, one per series. */
    @JvmField val watchHistoryState = MutableStateFlow<List<ContinueWatchingItem>>(emptyList())
    /** Last watched: movies, episodes (one per series) and channels from saved progress, newest first. */
    @JvmField val watchHistoryItemsState = MutableStateFlow<List<LastWatchedItem>>(emptyList())

    /** The favourites rail. */
    @JvmField val favoriteItemsState = MutableStateFlow<List<FavoriteItem>>(emptyList())

    @JvmField val _heroAds = MutableStateFlow<HeroAdResponse?>(null)
    val heroAds: StateFlow<HeroAdResponse?> get() = _heroAds

    /** Bumped when watch progress changed, so cards read their progress again. */
    @JvmField val cardProgressVersion = MutableStateFlow(0)

    @JvmField val autoRefreshEnabled = MutableStateFlow(true)

    /** Rails whose first chunk was requested (prefetchRailChunk runs once per rail). */
    @JvmField val loadedRailIndexes: MutableSet<Int> = Collections.synchronizedSet(HashSet())
    /** Rails with a "load more" request running. */
    @JvmField val shownRailIndexes: MutableSet<Int> = Collections.synchronizedSet(HashSet())
    /** Continue-watching entries dismissed on this screen ("type:id"). */
    @JvmField val hiddenContinueKeys: MutableSet<String> = Collections.synchronizedSet(HashSet())
    /** Favourites removed from the rail before the store confirmed it ("type:id"). */
    @JvmField val suppressedFavoriteKeys: MutableSet<String> = Collections.synchronizedSet(HashSet())

    @JvmField var railJob: Job? = null
    @JvmField var softRefreshJob: Job? = null
    @JvmField var epgRefreshJob: Job? = null
    @JvmField var heroJob: Job? = null
    @JvmField var pageIndex: Int = 0
    @JvmField var heroContentId: String? = null
    @JvmField var pendingSeriesEpisode: Any? = null
    @JvmField var pendingSeriesSeries: Any? = null

    /** The loaders call fetchRailItems through this (the view model's own pipeline). */
    val pipelinePrimitives: HomeViewModel get() = this

    init {
        viewModelScope.launch { B2cInitCoroutine(this@HomeViewModel).initializeB2CAndLoadContent() }
        viewModelScope.launch { homeEnterSync() }
        catalogJsonSyncCoordinator.startIdlePolling(viewModelScope)
        playbackSavesSyncCoordinator.startIdlePolling(viewModelScope)
        viewModelScope.launch {
            favoritesManager.favorites.collect { reloadFavorites(it) }
        }
        viewModelScope.launch {
            watchProgressRepository.progressChanged.collect { reloadContinueWatching(); reloadWatchHistory() }
        }
    }

    // ---- rails ----

    /** Loads the home rail manifest and the first rail's items. */
    suspend fun loadHomeContent() {
        LoadCategoriesJob(this).run()
    }

    /** Rows that come from local data: continue watching, last watched. */
    suspend fun preloadHomeRows() {
        loadContinueWatchingCacheCoroutine()
        loadWatchHistory()
    }

    /** Requests rail [index]'s first chunk once. */
    fun prefetchRailChunk(index: Int) {
        val rail = railsState.value.getOrNull(index) ?: return
        if (!loadedRailIndexes.add(index)) return
        railJob = viewModelScope.launch { RailContentLoader(index, this@HomeViewModel, rail).invoke(this) }
    }

    /** Requests the next chunk of rail [index] when it has more and none is loading. */
    fun loadMore(index: Int) {
        val rail = railsState.value.getOrNull(index) ?: return
        if (!HomeRules.wantsMore(rail)) return
        if (!shownRailIndexes.add(index)) return
        val next = rail.currentChunk + 1
        val url = HomeRules.nextChunkUrl(rail.chunk1Url, next)
        viewModelScope.launch { loadMore(url, rail, index, next) }
    }

    private suspend fun loadMore(url: String, rail: CategoryRail, index: Int, chunk: Int) = loadMoreRail(url, rail, index, chunk)

    fun updateRail(
        index: Int,
        items: List<VodRailItem>,
        hasMore: Boolean,
        nextTitle: String,
        nextUuid: String,
        nextChunk: Int,
        nextTotalChunks: Int,
    ) {
        railsState.value = HomeRules.withRailChunk(railsState.value, index, items, hasMore, nextTitle, nextUuid, nextChunk, nextTotalChunks)
    }

    fun appendRailChunk(index: Int, items: List<VodRailItem>, hasMore: Boolean, chunk: Int, total: Int) {
        railsState.value = HomeRules.withAppendedChunk(railsState.value, index, items, hasMore, chunk, total)
    }

    /** An empty further chunk: the rail has no more. */
    fun resetRailItem(index: Int) {
        railsState.value = HomeRules.withRailExhausted(railsState.value, index)
    }

    /** Reloads the rails without showing the loading state. */
    suspend fun refreshVodRailsQuietly() {
        loadedRailIndexes.clear()
        val entries = contentRepository.loadVodRailManifestEntries("CDXVEGEAYF", "home_rails_refresh")
        if (entries.isEmpty()) return
        railsState.value = entries.map { CategoryRail(it.chunk1Url) }
        prefetchRailChunk(0)
    }

    // ---- continue watching ----

    /** Movies (first) and episodes (second) with saved progress, newest first. */
    @Suppress("UNCHECKED_CAST")
    suspend fun loadContinueWatchingFromRepository(): Pair<List<WatchHistoryEntry>, List<WatchHistoryEntry>> =
        loadContinueWatchingFromCache(this) as Pair<List<WatchHistoryEntry>, List<WatchHistoryEntry>>

    fun reloadContinueWatching() {
        viewModelScope.launch { loadContinueWatchingCacheCoroutine() }
    }

    fun reloadWatchHistory() {
        viewModelScope.launch { loadWatchHistory() }
    }

    /** Last watched as LoadLastWatchedFromCache maps it: 12 of each kind, episodes one per series, the 24 newest. */
    suspend fun loadWatchHistory() {
        try {
            val (vod, episodes, live) = withContext(Dispatchers.IO) { loadLastWatchedWithHydration() }
            watchHistoryItemsState.value = (live + (dedupeHistoryByTitle(episodes) + vod)).map {
                LastWatchedItem(id = it.contentId, contentType = it.contentType, title = it.title?.takeIf { t -> t.isNotBlank() } ?: "Content",
                    subtitle = when {
                        it.contentType == "episode" && it.tmdbId != null -> "Continue watching"
                        it.contentType == "live" || it.contentType == "247" -> "Live TV"
                        else -> null
                    },
                    imageUrl = it.imageUrl, progress = it.progress, tmdbId = it.tmdbId, seriesId = it.seriesId, seasonNumber = it.seasonNumber,
                    episodeNumber = it.episodeNumber, positionMs = it.position, lastWatchedAt = it.timestamp)
            }.sortedByDescending { it.lastWatchedAt }.take(24)
        } catch (e: Exception) {
            Log.e("HomeViewModel", "loadLastWatchedFromCache error", e)
        }
    }

    /** One entry per series (or title), the newest. */
    fun dedupeHistoryByTitle(entries: List<WatchHistoryEntry>): List<WatchHistoryEntry> =
        entries.sortedByDescending { it.timestamp }
            .distinctBy { it.seriesId?.takeIf { s -> s.isNotBlank() } ?: it.title?.trim()?.lowercase() ?: it.contentId }

    fun dedupeFavoritesByTitle(items: List<ContinueWatchingItem>): List<ContinueWatchingItem> =
        HomeRules.dedupeBySeries(items)

    /** Drops titles marked watched. */
    fun filterCwItems(items: List<ContinueWatchingItem>): List<ContinueWatchingItem> =
        items.filter { !isWatched(it) }

    /** Drops entries dismissed on this screen. */
    fun filterHiddenItems(items: List<ContinueWatchingItem>): List<ContinueWatchingItem> =
        items.filter { HomeRules.continueKey(it.type, it.id) !in hiddenContinueKeys }

    fun isWatched(item: ContinueWatchingItem): Boolean {
        val type = if (item.type == "episode") app.watched.MediaType.EPISODE else app.watched.MediaType.MOVIE
        return watchedManager.isWatched(item.id, type)
    }

    /** Removes an entry from continue watching (here at once, in the store after). */
    fun dismissContinueWatching(item: ContinueWatchingItem) {
        hiddenContinueKeys.add(HomeRules.continueKey(item.type, item.id))
        favoritesState.value = filterHiddenItems(favoritesState.value)
        watchHistoryState.value = filterHiddenItems(watchHistoryState.value)
        viewModelScope.launch {
            try {
                watchProgressRepository.dismissFromContinueWatching(item.type, item.id)
            } catch (e: Exception) {
                Log.e("HomeViewModel", "dismiss failed for ${item.id}", e)
            }
        }
    }

    fun refreshCardProgress() {
        cardProgressVersion.value = cardProgressVersion.value + 1
    }

    // ---- favourites ----

    fun reloadFavorites(items: List<FavoriteItem> = favoritesManager.favorites.value) {
        favoriteItemsState.value = HomeRules.favoritesRail(items, suppressedFavoriteKeys)
    }

    /** Newest first. */
    fun sortFavoritesByTime(items: List<FavoriteItem>): List<FavoriteItem> = items.sortedByDescending { it.addedAt }

    fun filterSuppressedFavorites(items: List<FavoriteItem>): List<FavoriteItem> =
        items.filter { HomeRules.favoriteKey(it) !in suppressedFavoriteKeys }
}
