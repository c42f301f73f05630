package app.home

import android.content.Context
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.catalog.BrowseMemoryRegistration
import app.catalog.BrowseMemoryCoordinator
import app.catalog.isMissingFromCatalog
import app.epg.ChannelNameCache
import app.epg.EpgNowNextFetcher
import app.epg.NowNext
import app.parental.AdultContentRegistry
import app.parental.ParentalControls
import app.watched.MediaType
import app.watched.WatchedManager
import com.drareza.crash.StreamErrorReporter
import com.drareza.data.api.ContentApiService
import com.drareza.data.model.HeroAdResponse
import com.drareza.data.model.LiveChannel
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
import app.navigation2.PlayerUrlBuilder
import favorites.ChannelWatchHistory
import favorites.ContentType
import favorites.FavoriteItem
import favorites.FavoritesManager
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch
import ralravik.CatalogInvalidationBus
import ralravik.LiveTvCatalogResolver

/**
 * View model of the "My TV" screen: the VOD rails of the home manifest (loaded chunk by chunk),
 * continue watching (movies and episodes from saved progress, checked against the catalogue), last
 * watched, the favourites rail and the home hero ads. Its constructor arguments are the DI
 * component's (ServiceProvider view-model slot 4), in that order. Loading starts with the B2C
 * session (B2cInitCoroutine); the rails follow. The first commit's pieces around it hold the work:
 * the collectors started in init (CollectorHandler with ObserveStateCoroutine, DelayedRetryCoroutine,
 * HydrationCollector; the favourites collectors), the loads (ContinueWatchingHydrationCoroutine,
 * LoadLastWatchedFromCache, FavoritesCollector, ChannelFavoritesCollector), playback
 * (ContinueWatchPlayer, RailUrlResolver) and the release of the rails while a player is in front
 * (BrowseStateAction through the browse-memory coordinator).
 *
 * The state flows keep the names the pieces use: loadingState is the loading flag,
 * hydrationEnabledState tells that the B2C session is initialised, selectedRailState holds the
 * subscription/connection error text shown instead of the rails, favoritesState and
 * watchHistoryState are the continue-watching movies and episodes, newReleasesState the favourites
 * rail and selectedRailIdState the focused card's hero details.
 */
class HomeViewModel(
    val contentRepository: ContentRepository,
    @JvmField val watchProgressRepository: WatchProgressRepository,
    val playbackSavesSyncCoordinator: PlaybackSavesSyncCoordinator,
    val contentFavoritesRepository: ContentFavoritesRepository,
    @JvmField val favoritesManager: FavoritesManager,
    @JvmField val watchedManager: WatchedManager,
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
    val browseMemoryCoordinator: BrowseMemoryCoordinator,
    val catalogInvalidationBus: CatalogInvalidationBus,
    val catalogJsonSyncCoordinator: CatalogJsonSyncCoordinator,
) : ViewModel() {

    /** The home rails, in manifest order; a rail's items arrive with its first chunk. */
    @JvmField val railsState = MutableStateFlow<List<CategoryRail>>(emptyList())

    @JvmField val loadingState = MutableStateFlow(false)

    /** True once the B2C session is initialised. */
    @JvmField val hydrationEnabledState = MutableStateFlow(false)

    /** Subscription or connection error text, or null. */
    @JvmField val selectedRailState = MutableStateFlow<String?>(null)

    /** The generic continue rail (cleared: movies and episodes have their own rails). */
    @JvmField val continueState = MutableStateFlow<List<ContinueWatchingItem>>(emptyList())
    /** Continue watching: movies. */
    @JvmField val favoritesState = MutableStateFlow<List<ContinueWatchingItem>>(emptyList())
    /** Continue watching: episodes, one per series. */
    @JvmField val watchHistoryState = MutableStateFlow<List<ContinueWatchingItem>>(emptyList())
    /** Last watched: movies, episodes (one per series) and channels from saved progress, newest first. */
    @JvmField val watchHistoryItemsState = MutableStateFlow<List<LastWatchedItem>>(emptyList())

    /** The favourites rail (FavoritesCollector): movies and series checked against the catalogue, then channels, by name. */
    @JvmField val newReleasesState = MutableStateFlow<List<FavoriteItem>>(emptyList())
    /** Channel favourites with their catalogue names (ChannelFavoritesCollector): live TV, sport, 24/7. */
    @JvmField val _recommendationsState = MutableStateFlow<List<FavoriteItem>>(emptyList())
    @JvmField val _promoState = MutableStateFlow<List<FavoriteItem>>(emptyList())
    @JvmField val _adultState = MutableStateFlow<List<FavoriteItem>>(emptyList())
    /** Bumped after a favourite was toggled here. */
    @JvmField val favoritesVersion = MutableStateFlow(0)
    /** Now/next of the favourite channels with a guide address, by channel id. */
    @JvmField val favoriteNowNext = MutableStateFlow<Map<String, NowNext?>>(emptyMap())

    @JvmField val _heroAds = MutableStateFlow<HeroAdResponse?>(null)
    val heroAds: StateFlow<HeroAdResponse?> get() = _heroAds

    /** Details of the focused card for the hero (HeroDetailLoader). */
    @JvmField val selectedRailIdState = MutableStateFlow<HeroContentInfo?>(null)

    /** Saved progress the cards show ("movie:id", "series:id"; refreshCardProgress). */
    @JvmField val cardProgressState = MutableStateFlow<Map<String, WatchHistoryEntry>>(emptyMap())

    @JvmField val autoRefreshEnabled = MutableStateFlow(true)

    /** Rails whose first chunk was requested (prefetchRailChunk runs once per rail). */
    @JvmField val loadedRailIndexes: MutableSet<Int> = Collections.synchronizedSet(HashSet())
    /** Rails with a "load more" request running. */
    @JvmField val shownRailIndexes: MutableSet<Int> = Collections.synchronizedSet(HashSet())
    /** Continue-watching and last-watched entries removed on this screen ("type:id"). */
    @JvmField val hiddenContinueKeys: MutableSet<String> = Collections.synchronizedSet(HashSet())
    /** Favourites as last hydrated from the catalogue ("TYPE:tmdbId"; FavoriteResolver). */
    @JvmField val thumbnailCache: MutableMap<String, FavoriteItem> = ConcurrentHashMap()
    /** Now/next guide addresses of favourite channels (putEpgUrls). */
    @JvmField val epgUrls: MutableMap<String, String> = ConcurrentHashMap()

    /** Times of the latest continue-watching refreshes (ProgressChangedCollector's storm window). */
    @JvmField val stateTracker = ArrayDeque<Long>()
    /** Refreshes on progress changes are paused until this time. */
    @JvmField var lastSyncMillis: Long = 0L
    /** The refresh storm was reported. */
    @JvmField var loadingFlag: Boolean = false
    /** Generation of the last-watched loads: only the newest publishes. */
    @JvmField var refreshCounter: Long = 0L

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

    private var memoryRegistration: BrowseMemoryRegistration? = browseMemoryCoordinator.register(
        onRelease = { BrowseStateAction(this, 0).invoke() },
        onRestore = { BrowseStateAction(this, 1).invoke() },
    )

    init {
        viewModelScope.launch { B2cInitCoroutine(this@HomeViewModel).initializeB2CAndLoadContent() }
        viewModelScope.launch { homeEnterSync() }
        catalogJsonSyncCoordinator.startIdlePolling(viewModelScope)
        playbackSavesSyncCoordinator.startIdlePolling(viewModelScope)
        viewModelScope.launch { initLocalLoads() }
        viewModelScope.launch { ObserveStateCoroutine(this@HomeViewModel).run() }
        viewModelScope.launch { DelayedRetryCoroutine(this@HomeViewModel).run() }
        viewModelScope.launch { HydrationCollector(this@HomeViewModel).run() }
        viewModelScope.launch { watchProgressRepository.progressChanged.collect(CollectorHandler(this@HomeViewModel, 0)) }
        viewModelScope.launch {
            @Suppress("UNCHECKED_CAST")
            combine(favoritesManager.favorites, hydrationEnabledState, autoRefreshEnabled,
                ListBooleanBooleanFunction(4, null) as suspend (List<FavoriteItem>, Boolean, Boolean) -> Triple<List<FavoriteItem>, Boolean, Boolean>,
            ).collectLatest { coroutineScope { FavoritesCollector(this, it) } }
        }
        viewModelScope.launch {
            @Suppress("UNCHECKED_CAST")
            combine(favoritesManager.favorites, hydrationEnabledState,
                ListBooleanPairFunction(3, null) as suspend (List<FavoriteItem>, Boolean) -> Pair<List<FavoriteItem>, Boolean>,
            ).collect(ChannelFavoritesCollector(this@HomeViewModel))
        }
        viewModelScope.launch { collectFavoriteNowNext() }
    }

    override fun onCleared() {
        memoryRegistration?.close()
        memoryRegistration = null
    }

    // ---- rails ----

    /** Loads the home rail manifest and the first rail's items. */
    suspend fun loadHomeContent() {
        LoadCategoriesJob(this).run()
    }

    /** Rows that come from local data: continue watching, last watched. */
    suspend fun preloadHomeRows() {
        CollectorHandler(this, 3).emit(true)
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

    /** Reads the first chunk of every loaded rail again without showing the loading state (HomeRefreshJob). */
    suspend fun refreshVodRailsQuietly() {
        railsState.value.forEachIndexed { index, rail -> if (rail.isLoaded) refreshQuietRail(index, rail) }
    }

    /** Rail [index]'s first chunk again (RailItemsFetcher); on failure the rail keeps its items. */
    private suspend fun refreshQuietRail(index: Int, rail: CategoryRail) {
        RailItemsFetcher(this, rail)().onSuccess { items ->
            railsState.value = HomeRules.withRailChunk(railsState.value, index, items, rail.totalChunks > 1,
                rail.categoryName, rail.categoryId, 1, rail.totalChunks)
        }
    }

    // ---- continue watching ----

    /** Movies (first) and episodes (second) with saved progress, newest first. */
    @Suppress("UNCHECKED_CAST")
    suspend fun loadContinueWatchingFromRepository(): Pair<List<WatchHistoryEntry>, List<WatchHistoryEntry>> =
        loadContinueWatchingFromCache(this) as Pair<List<WatchHistoryEntry>, List<WatchHistoryEntry>>

    /** Continue watching from the saved progress alone. */
    fun reloadContinueWatching() {
        viewModelScope.launch { loadContinueWatchingCacheCoroutine() }
    }

    /** Continue watching checked against the catalogue (ContinueWatchingHydrationCoroutine). */
    fun reloadFavorites() {
        viewModelScope.launch { loadContinueWatchingWithHydration() }
    }

    fun onContinueWatchingLoaded() {
        viewModelScope.launch { refreshCardProgress() }
    }

    /** One entry per series (or title), the newest. */
    fun dedupeHistoryByTitle(entries: List<WatchHistoryEntry>): List<WatchHistoryEntry> =
        entries.sortedWith(SortComparator(4))
            .distinctBy { it.seriesId?.takeIf { s -> s.isNotBlank() } ?: it.title?.trim()?.lowercase() ?: it.contentId }

    fun dedupeFavoritesByTitle(items: List<ContinueWatchingItem>): List<ContinueWatchingItem> =
        HomeRules.dedupeBySeries(items)

    /** Drops titles marked watched. */
    fun filterCwItems(items: List<ContinueWatchingItem>): List<ContinueWatchingItem> =
        items.filter { !isWatched(it.id, if (it.type == "episode") MediaType.EPISODE else MediaType.MOVIE) }

    /** Drops entries removed on this screen. */
    fun filterHiddenItems(items: List<ContinueWatchingItem>): List<ContinueWatchingItem> =
        items.filter { HomeRules.continueKey(it.type, it.id) !in hiddenContinueKeys }

    fun isWatched(id: String, type: MediaType): Boolean = watchedManager.isWatched(id, type)

    /** Menu or a long OK on a continue-watching or last-watched card: gone here at once, then from the saves (DismissContinueWatchingJob). */
    fun dismissContinueWatching(id: String, type: String) {
        hiddenContinueKeys.add(HomeRules.continueKey(type, id))
        favoritesState.value = filterHiddenItems(favoritesState.value)
        watchHistoryState.value = filterHiddenItems(watchHistoryState.value)
        watchHistoryItemsState.value = filterHiddenLiveItems(watchHistoryItemsState.value)
        @Suppress("UNCHECKED_CAST")
        viewModelScope.launch(block = DismissContinueWatchingJob(id, type, this, null) as suspend CoroutineScope.() -> Unit)
    }

    /** OK on a continue-watching or last-watched card: its player route, resumed at [positionMs] (ContinueWatchPlayer). */
    fun openContinueWatchingItem(
        type: String,
        id: String,
        name: String,
        tmdbId: String?,
        season: Int?,
        episode: Int?,
        positionMs: Long,
        onNavigate: (String) -> Unit,
    ) {
        viewModelScope.launch { play247InternalContinueWatch(id, tmdbId, type, name, season, episode, positionMs, onNavigate) }
    }

    /** Saved progress of the titles the cards show: the 80 newest movies and episodes (a series by its newest episode). */
    suspend fun refreshCardProgress() {
        val movies = VodHistoryLoader(this).load()
        val episodes = EpisodeHistoryLoader(this).load()
        val map = HashMap<String, WatchHistoryEntry>()
        movies.forEach { e -> map.putIfAbsent("movie:" + e.contentId, e); e.tmdbId?.let { map.putIfAbsent("movie:$it", e) } }
        episodes.forEach { e -> (e.seriesId ?: e.tmdbId)?.let { map.putIfAbsent("series:$it", e) } }
        cardProgressState.value = map
    }

    // ---- last watched ----

    fun reloadWatchHistory() {
        viewModelScope.launch { loadLastWatchedFromCache(++refreshCounter) }
    }

    /** Live and 24/7 entries of channels that are favourites are left to the favourites rail. */
    suspend fun filterLiveFavorites(items: List<LastWatchedItem>): List<LastWatchedItem> {
        val favoriteChannels = favoritesManager.favorites.value.filter { it.type != ContentType.MOVIE && it.type != ContentType.SERIES }
            .map { resolveFavoriteName(it) }.toSet()
        return items.filter { !isLiveType(it.contentType) || it.id !in favoriteChannels }
    }

    /** Drops channels under a stream-fault suppression (ContentFaultCatalogFilter). */
    fun filterSuppressedRailItems(items: List<LastWatchedItem>): List<LastWatchedItem> {
        val live = items.filter { isLiveType(it.contentType) }
        if (live.isEmpty()) return items
        val open = openChannelIds(live.map { it.id to it.title })
        return items.filter { !isLiveType(it.contentType) || it.id in open }
    }

    fun filterHiddenLiveItems(items: List<LastWatchedItem>): List<LastWatchedItem> =
        items.filter { HomeRules.continueKey(it.contentType, it.id) !in hiddenContinueKeys }

    /**
     * Entries checked against the catalogues: channels take their catalogue name and guide address,
     * movies and episodes the catalogue's title (LastWatchedLoader; those gone are dropped).
     */
    suspend fun List<LastWatchedItem>.resolveLiveStreams(): List<LastWatchedItem> {
        val live = filter { isLiveType(it.contentType) }.map { it.id }
        val channels = if (live.isEmpty()) emptyMap() else liveTvCatalogResolver.resolveChannels(live)
        val resolved = map { item ->
            channels[item.id]?.let { ch -> item.copy(title = ch.name, imageUrl = item.imageUrl ?: ch.streamIcon, epgNnUrl = ch.epgNnUrl) } ?: item
        }
        return coroutineScope { LastWatchedLoader(listOf(resolved), this@HomeViewModel).load(this) }
    }

    /** Now/next of the channel entries with a guide address (ContinueWatchingFetcher). */
    suspend fun hydrateLiveEpgNames(items: List<LastWatchedItem>): List<LastWatchedItem> {
        val requests = LinkedHashMap<String, String>()
        items.forEach { if (isLiveType(it.contentType) && !it.epgNnUrl.isNullOrBlank()) requests[it.id] = it.epgNnUrl }
        if (requests.isEmpty()) return items
        val nowNext = ContinueWatchingFetcher(this, requests).fetch()
        return items.map { item ->
            nowNext[item.id]?.let {
                item.copy(epgNow = it.nowTitle, epgNext = it.nextTitle, epgNowStartEpoch = it.nowStartEpoch,
                    epgNowStopEpoch = it.nowStopEpoch, epgNextStartEpoch = it.nextStartEpoch)
            } ?: item
        }
    }

    /** The channels' now/next is read again when the first current programme ends (RefreshLiveStatusCoroutine). */
    fun rescheduleEpgRefresh() {
        epgRefreshJob?.cancel()
        val end = watchHistoryItemsState.value.mapNotNull { it.epgNowStopEpoch }.minOrNull()
        val delayMs = end?.let { (it * 1000L - System.currentTimeMillis()).coerceIn(30_000L, 900_000L) } ?: 300_000L
        epgRefreshJob = viewModelScope.launch { RefreshLiveStatusCoroutine(delayMs, this@HomeViewModel).run() }
    }

    /**
     * The player route of a channel as the catalogue publishes it (name, live flag, logo); a channel
     * the catalogues don't list plays under its favourite's values. Null without a channel id.
     * [onWebSeriesResolved] hears of a channel that resolves to a series episode; this service's
     * catalogues list none.
     */
    suspend fun resolvePublishedChannelPlayback(
        name: String,
        expectedType: String,
        imageUrl: String?,
        registeredPlaybackUrl: String?,
        favoriteType: ContentType,
        onWebSeriesResolved: (Any?, Any?) -> Unit,
        fallbackName: String? = null,
    ): String? {
        val channelId = name.trim().takeIf { it.isNotEmpty() } ?: return null
        val channel = runCatching { liveTvCatalogResolver.resolveChannels(listOf(channelId))[channelId] }.getOrNull()
        if (channel != null) {
            return PlayerUrlBuilder.playerUrl(expectedType, channel.streamId, channel.name, null, channel.isLive,
                channel.rawIsLiveLog, channel.streamIcon ?: imageUrl)
        }
        val favorite = favoritesManager.favorites.value.firstOrNull { it.type == favoriteType && resolveFavoriteName(it) == channelId }
        return PlayerUrlBuilder.buildPlayerUrl(expectedType, channelId, favorite?.name ?: fallbackName ?: channelId,
            streamUrl = registeredPlaybackUrl?.takeIf { it.isNotBlank() }, isLive = true, streamIcon = imageUrl)
    }

    /** A live or 24/7 card's player route, named [name] when the catalogues don't list the channel (resolvePublishedChannelPlayback). */
    suspend fun resolveLiveStream(
        contentId: String,
        streamType: String,
        name: String,
        imageUrl: String?,
        kind: ContentType,
        onSeriesEpisode: (Any?, Any?) -> Unit,
    ): String? = resolvePublishedChannelPlayback(contentId, streamType, imageUrl, null, kind, onSeriesEpisode, name)

    /** A channel that resolved to a series episode: kept for the series screen to open. */
    fun playStream(episode: Any?, series: Any?, channelId: String) {
        Log.i("HomeViewModel", "channel $channelId resolved to a series episode")
        pendingSeriesEpisode = episode
        pendingSeriesSeries = series
    }

    // ---- favourites ----

    /** The channel id a favourite is looked up by. */
    fun resolveFavoriteName(item: FavoriteItem): String = item.streamId?.takeIf { it.isNotBlank() } ?: item.id

    /** A movie or series favourite as the catalogue has it now; null when the catalogue dropped it, unchanged when it can't tell. */
    suspend fun hydrateFavoriteFromCdn(item: FavoriteItem): FavoriteItem? {
        val id = item.tmdbId ?: item.id
        return when (item.type) {
            ContentType.MOVIE -> contentRepository.getCdnMovieDetail(id).let { r ->
                if (r.isMissingFromCatalog()) null
                else r.getOrNull()?.let { item.copy(name = it.name.ifBlank { item.name }, tmdbId = it.tmdbId) } ?: item
            }
            ContentType.SERIES -> contentRepository.getCdnSeriesDetail(id).let { r ->
                if (r.isMissingFromCatalog()) null
                else r.getOrNull()?.let { item.copy(name = it.name.ifBlank { item.name }, tmdbId = it.tmdbId) } ?: item
            }
            else -> item
        }
    }

    /** Channel favourites under a stream-fault suppression are left out; movies and series stay. */
    fun filterSuppressedFavorites(items: List<FavoriteItem>): List<FavoriteItem> {
        val channels = items.filter { it.type != ContentType.MOVIE && it.type != ContentType.SERIES }
        if (channels.isEmpty()) return items
        val open = openChannelIds(channels.map { resolveFavoriteName(it) to it.name })
        return items.filter { it.type == ContentType.MOVIE || it.type == ContentType.SERIES || resolveFavoriteName(it) in open }
    }

    /** Newest first. */
    fun sortFavoritesByTime(items: List<FavoriteItem>): List<FavoriteItem> = items.sortedWith(SortComparator(1))

    /** Channel favourites named as the catalogue or the watch history knows them. */
    fun buildLiveChannelList(favorites: List<FavoriteItem>, channels: Map<String, LiveChannel>, watchedNames: Map<String, String>): List<FavoriteItem> =
        favorites.map { f ->
            val id = resolveFavoriteName(f)
            val channel = channels[id]
            f.copy(name = channel?.name?.takeIf { it.isNotBlank() } ?: watchedNames[id]?.takeIf { it.isNotBlank() } ?: f.name,
                imageUrl = f.imageUrl?.takeIf { it.isNotBlank() } ?: channel?.streamIcon)
        }

    fun putEpgUrls(channels: Map<String, LiveChannel>) {
        channels.forEach { (id, channel) -> channel.epgNnUrl?.takeIf { it.isNotBlank() }?.let { epgUrls[id] = it } }
    }

    /** Now/next of the favourite channels whose guide address is known (ContinueWatchingFetcher). */
    suspend fun refreshFavoriteChannelNowNext(favorites: List<FavoriteItem>) {
        val requests = LinkedHashMap<String, String>()
        favorites.forEach { f -> resolveFavoriteName(f).let { id -> epgUrls[id]?.let { requests[id] = it } } }
        if (requests.isNotEmpty()) favoriteNowNext.value = ContinueWatchingFetcher(this, requests).fetch()
    }

    /** The channel favourites' sections again (ChannelFavoritesCollector). */
    fun reloadRecommendations() {
        viewModelScope.launch { ChannelFavoritesCollector(this@HomeViewModel).emit(favoritesManager.favorites.value to hydrationEnabledState.value) }
    }

    fun isFavorite(id: String, type: ContentType): Boolean = favoritesManager.isFavorite(id, type)

    /** Adds the title to My TV, or takes it off when it is there (toggleFavoriteAndRefresh). */
    fun addFavorite(contentId: String, type: ContentType, name: String, imageUrl: String?, tmdbId: String? = null, episodeId: String? = null) {
        viewModelScope.launch { toggleFavoriteAndRefresh(contentId, type, name, imageUrl, episodeId, tmdbId) }
    }

    // ---- hero ----

    /** The focused card's details for the hero (HeroDetailLoader). */
    fun loadHeroDetails(id: String, type: String) {
        heroContentId = id
        viewModelScope.launch { loadHeroDetail(type, id, this@HomeViewModel) }
    }

    private fun isLiveType(type: String): Boolean = type == "live" || type == "247"

    private fun openChannelIds(channels: List<Pair<String, String>>): Set<String> =
        contentRepository.filterContentFaultLiveChannels(channels.map { (id, name) -> LiveChannel(name = name, streamId = id) })
            .map { it.streamId }.toSet()
}
