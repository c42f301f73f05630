/*
 * Holds the Live TV screen state. At start it fetches the sectioned catalog, picks a region and
 * selects a category, whose channels arrive in chunks (or in one call when no sections came back).
 * The pseudo-category My Channels is built instead from favorites and watch history. EPG rows are
 * fetched around the visible rows, at most 20 are kept, and results are tagged with prefetchToken
 * so that switching category discards late results. Focus and programme selection feed a mini play
 * overlay with now/next data. Callers set firstVisibleIndex/lastVisibleIndex before asking for
 * warming or prefetch, because every window is computed from them.
 */
package app.livetv

import android.content.Context
import android.os.Build
import android.os.SystemClock
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.catalog.BrowseMemoryRegistration
import ralravik.CatalogInvalidationBus
import ralravik.LiveTvCatalogResolver
import app.catalog.BrowseMemoryCoordinator
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import app.catalog.ColdStartMetrics
import app.epg.CategoryCache
import app.epg.ChannelNameCache
import app.epg.EpgNowNextFetcher
import app.epg.NowNextFetchTask
import app.epg.JsonEpgManager
import favorites.ChannelWatchHistory
import favorites.ContentType
import favorites.FavoriteItem
import favorites.FavoritesManager
import app.navigation2.ChannelMemory as LiveTvDeepLink
import app.reminders.RemindersManager
import com.drareza.crash.StreamErrorReporter
import com.drareza.data.favorites.ChannelWatchEntry
import com.drareza.data.model.Category
import com.drareza.data.model.CategorySection
import com.drareza.data.model.EpgListing
import com.drareza.data.model.HeroAdResponse
import com.drareza.data.model.LiveChannel
import com.drareza.data.model.MappedCategory
import com.drareza.data.repository.ActivityTracker
import com.drareza.data.repository.ChunkResult
import com.drareza.data.repository.ContentRepository
import com.drareza.data.repository.CredentialsManager
import com.drareza.data.repository.HeroAdRepository
import com.drareza.player.LivePlayResolver
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

/**
 * browseMemoryCoordinator is not kept as a property; it is used only once in init, to register the
 * two callbacks whose handle is released in onCleared.
 */
class LiveTvViewModel(
    internal val contentRepository: ContentRepository,
    private val categoryCache: CategoryCache,
    private val jsonEpgManager: JsonEpgManager,
    private val favoritesManager: FavoritesManager,
    private val remindersManager: RemindersManager,
    internal val channelWatchHistoryManager: ChannelWatchHistory,
    private val channelNameRegistry: ChannelNameCache,
    private val liveTvCatalogResolver: LiveTvCatalogResolver,
    private val catalogInvalidationBus: CatalogInvalidationBus,
    private val credentialsManager: CredentialsManager,
    internal val activityTracker: ActivityTracker,
    internal val streamErrorReporter: StreamErrorReporter,
    private val heroAdRepository: HeroAdRepository,
    private val epgNowNextFetcher: EpgNowNextFetcher,
    browseMemoryCoordinator: BrowseMemoryCoordinator,
    private val appContext: Context
) : ViewModel() {

    companion object {
        private const val TAG = "LiveTvViewModel"
        /**
         * Pseudo-category that is not in any catalog section: selecting it merges favorites and
         * history instead of loading chunks, and loadMoreChannels refuses it.
         */
        private const val MY_CHANNELS_CATEGORY_ID = "MY_CHANNELS"
        /**
         * Treated as adult by isAdultCategory without any lookup in the section's categories.
         */
        private const val REGION_ADULT_CATEGORY_ID = "live_tv_adult"
        /**
         * Category id given to the Recently Watched group that buildLetterGroups puts in front of
         * the letters.
         */
        private const val RECENTLY_WATCHED_CAT_ID = "recently_watched_adult"

        // Letter group keys in alphabetical order, "#" last.
        private val letterKeyComparator: Comparator<String> =
            compareBy<String> { it == "#" }.thenBy { it }

        /**
         * Case-insensitive, so "abc" sorts before "ABD" inside one letter group.
         */
        private val channelNameComparator: Comparator<LiveChannel> =
            compareBy(String.CASE_INSENSITIVE_ORDER) { it.name }

        internal fun isHttpUrl(url: String): Boolean {
            val trimmed = url.trim()
            return trimmed.isNotEmpty() && !trimmed.equals("null", ignoreCase = true) &&
                (trimmed.startsWith("http://") || trimmed.startsWith("https://"))
        }

        // Groups channels by the first letter of their name (digits and symbols under "#");
        // a non-empty recently watched list is put in front as its own group.
        fun buildLetterGroups(
            catalogChannels: List<LiveChannel>,
            recentlyWatched: List<LiveChannel>
        ): List<ChannelGroup> {
            // An empty catalog gives no letter groups, but a non-empty recently watched list is
            // still returned on its own.
            val groups: List<ChannelGroup> = if (catalogChannels.isEmpty()) {
                emptyList()
            } else {
                val byLetter = LinkedHashMap<String, MutableList<LiveChannel>>()
                for (channel in catalogChannels) {
                    // The first matching prefix is removed, then the text is trimmed again; for
                    // example " XXX: 9Sports" becomes "9Sports".
                    val cleaned = channel.name.trim().removePrefix("XXX:").removePrefix("XXXX:").trim()
                    // Leading symbols are skipped, so "(bbc one)" is keyed by 'B'. "9Sports"
                    // yields '9', which the next line sends to "#".
                    val first = cleaned.firstOrNull { it.isLetterOrDigit() }?.uppercaseChar()
                    // Names that start with a digit, or that contain no letter or digit at all,
                    // share the "#" group.
                    val key = if (first != null && !first.isDigit()) first.toString() else "#"
                    byLetter.getOrPut(key) { ArrayList() }.add(channel)
                }
                // Keys are sorted before the groups are built, so the insertion order of the map
                // does not matter. Each group gets its letter as both title and id, and its
                // channels are sorted by name.
                byLetter.keys.sortedWith(letterKeyComparator).map { key ->
                    ChannelGroup(key, key, byLetter.getValue(key).sortedWith(channelNameComparator))
                }
            }
            if (recentlyWatched.isEmpty()) return groups
            // The recently watched channels keep the order they were passed in; they are not
            // sorted.
            return listOf(ChannelGroup("Recently Watched", RECENTLY_WATCHED_CAT_ID, recentlyWatched)) + groups
        }

        // Catalog channel renamed to the best known name, or a local placeholder channel when the
        // catalog doesn't carry the id.
        private fun resolveChannel(
            resolved: Map<String, LiveChannel>,
            knownNames: Map<String, String>,
            id: String,
            nameHint: String?,
            icon: String?
        ): LiveChannel {
            // Name fallback chain: the catalog name, then the hint (unless the hint only repeats
            // the id), then the stored known name, then the id itself. Example: id "123" is
            // missing from the catalog, the hint is "123" and the known name is "News", so the
            // result is "News".
            val name = resolved[id]?.name?.takeIf { !it.isBlank() }
                ?: nameHint?.takeIf { !it.isBlank() && !it.equals(id, ignoreCase = true) }
                ?: knownNames[id]?.takeIf { !it.isBlank() }
                ?: id
            val catalogChannel = resolved[id]
            // A catalog channel keeps all of its fields and only its name is replaced.
            if (catalogChannel != null) return catalogChannel.copy(name = name)
            // A placeholder carries only the name, id and icon, and is marked custom with the
            // local source tag.
            return LiveChannel(
                name = name,
                streamId = id,
                streamIcon = icon,
                isCustom = true,
                source = "my_channels_local"
            )
        }
    }

    /**
     * Internal rather than private, so other classes in the module can write the category list.
     */
    internal val _categories = MutableStateFlow<List<Category>>(emptyList())
    val categories: StateFlow<List<Category>> = _categories.asStateFlow()

    private val _sections = MutableStateFlow<List<CategorySection>>(emptyList())
    val sections: StateFlow<List<CategorySection>> = _sections.asStateFlow()

    /**
     * Region of the section being shown. It is empty until the catalog arrives, and also when no
     * section has a region label.
     */
    internal val _regionView = MutableStateFlow("")
    val regionView: StateFlow<String> = _regionView.asStateFlow()

    /**
     * Kept after init for deep links and for refilling the categories in onScreenOpened.
     */
    private var loadedSections: List<CategorySection> = emptyList()
    /**
     * Categories of the current section by id. loadMoreChannels needs it for each chunk base URL,
     * and isAdultCategory checks its adult flag.
     */
    internal var mappedCategoriesById: Map<String, MappedCategory> = emptyMap()

    private val _selectedCategoryId = MutableStateFlow<String?>(null)
    val selectedCategoryId: StateFlow<String?> = _selectedCategoryId.asStateFlow()

    // All channels loaded so far for the selected category (chunks appended in order).
    var allLoadedChannels: List<LiveChannel> = emptyList()

    /**
     * Starts at Int.MAX_VALUE so that canLoadMore and loadMoreChannels pass before the first chunk
     * reports the real count.
     */
    private var totalChunks = Int.MAX_VALUE

    private val _channels = MutableStateFlow<List<LiveChannel>>(emptyList())
    val channels: StateFlow<List<LiveChannel>> = _channels.asStateFlow()

    private val _channelGroups = MutableStateFlow<List<ChannelGroup>>(emptyList())
    val channelGroups: StateFlow<List<ChannelGroup>> = _channelGroups.asStateFlow()

    /**
     * EPG rows keyed by streamId. loadRowEpg caps them at 20, and selectCategory(null), the memory
     * callback and onCleared empty them.
     */
    private val _rowStates = MutableStateFlow<Map<String, EpgChannelData>>(emptyMap())
    val rowStates: StateFlow<Map<String, EpgChannelData>> = _rowStates.asStateFlow()

    private val _miniPlayState = MutableStateFlow<MiniPlayState?>(null)
    // Drives the mini play overlay; null means hidden.
    val miniPlayState: StateFlow<MiniPlayState?> = _miniPlayState.asStateFlow()

    /**
     * Epoch seconds, refreshed every 30 seconds by the loop in init; used to pick the current
     * programme of a row.
     */
    private val _nowSecondsView = MutableStateFlow(System.currentTimeMillis() / 1000L)
    val nowSecondsView: StateFlow<Long> = _nowSecondsView.asStateFlow()

    private val _pendingChannelView = MutableStateFlow<LiveChannel?>(null)
    val pendingChannelView: StateFlow<LiveChannel?> = _pendingChannelView.asStateFlow()

    private val _loadingView = MutableStateFlow(false)
    val loadingView: StateFlow<Boolean> = _loadingView.asStateFlow()

    private val _errorView = MutableStateFlow<String?>(null)
    val errorView: StateFlow<String?> = _errorView.asStateFlow()

    private val _heroAd = MutableStateFlow(HeroAdResponse())
    val heroAds = _heroAd.map { it.ads }
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())
    /**
     * Converts the rotation interval from seconds to milliseconds, e.g. 5 becomes 5000; the value
     * is 7000 until the first ad response arrives.
     */
    val heroAdRotationMs = _heroAd.map { it.rotationIntervalSec * 1000L }
        .stateIn(viewModelScope, SharingStarted.Eagerly, 7000L)

    // Least recently committed EPG rows first; used to evict rows beyond the cap.
    private val rowLru = ArrayDeque<String>()

    /**
     * The extra buffer lets tryEmit return at once while collectors lag; once 64 updates are
     * waiting, tryEmit returns false and that update is not delivered, though _rowStates still
     * holds it.
     */
    private val _rowUpdates = MutableSharedFlow<EpgChannelData>(extraBufferCapacity = 64)
    val rowUpdates: SharedFlow<EpgChannelData> = _rowUpdates.asSharedFlow()

    /**
     * Applied in init instead of the default category selection, once the catalog has loaded.
     */
    var pendingDeepLink: LiveTvDeepLink? = null

    /**
     * Count of chunks fetched for the selected category; the next request asks for this value plus
     * one.
     */
    private var loadedChunkIndex = 0
    /**
     * Blocks a second loadMoreChannels while one is suspended; loadUntilChannelPresent polls it.
     */
    private var chunkLoadInFlight = false

    /**
     * Debounce counter: only the scheduleViewportRefresh call that is still the latest after 250
     * ms warms the EPG.
     */
    @Volatile
    private var refreshGeneration = 0L

    private var favoritesJob: Job? = null
    // Set when a My Channels reload is requested while one is still running.
    private var reloadAfterActiveLoad = false
    /**
     * Cancelled and replaced on every selectCategory call, so an older category's load cannot
     * overwrite the list.
     */
    private var categoryLoadJob: Job? = null
    /**
     * Collector of watch-history changes; it exists only while setWatchHistoryActive(true) is in
     * effect.
     */
    private var historyRefreshJob: Job? = null

    // Prefetch generation, bumped on category change/clear so in-flight prefetch jobs
    // never publish EPG into a different or cleared category.
    @Volatile
    internal var prefetchToken = 0L

    /**
     * Replaced by each warmCategoryEpg call, and cancelled along with the token bump in
     * cancelEpgPrefetch.
     */
    private var categoryWarmJob: Job? = null
    private var viewportPrefetchJob: Job? = null

    // Index up to which rows have already been queued for EPG prefetch.
    @Volatile
    private var prefetchedUpTo = 0

    /**
     * Set from outside. These indices drive prefetchWindow, the eviction protection in loadRowEpg,
     * and the prefetchAhead call made after each chunk.
     */
    var firstVisibleIndex = 0
    var lastVisibleIndex = 0

    /**
     * Throttles "row_commit" performance logs to one per 2 seconds; logs from any other source
     * always go out and reset the timer.
     */
    @Volatile
    private var lastPerfLogMillis = 0L

    /**
     * Makes the first-row milestone fire at most once per ViewModel.
     */
    @Volatile
    private var firstRowPainted = false

    /**
     * Stops the favorite name repair from running twice in one ViewModel; the preference flag
     * checked inside stops it across launches.
     */
    @Volatile
    private var favoriteRepairStarted = false

    /**
     * Stays false until the catalog fetch in init finishes with sections. A category selected
     * earlier therefore goes through getLiveChannels instead of chunks.
     */
    internal var isSectionedCatalog = false

    private var memoryRegistration: BrowseMemoryRegistration?

    // Adult channels seen or played (kept when they leave the list), the generation of the adult
    // Recently Watched refresh and its result (RefreshAdultRecentlyWatchedJob).
    internal val adultStreamIdSet: MutableSet<String> = java.util.concurrent.ConcurrentHashMap.newKeySet()
    @Volatile
    internal var loadGeneration = 0L
    internal val hydratedChannelsFlow = MutableStateFlow<List<LiveChannel>>(emptyList())

    // The guide's time range (ChannelScreenCallbacks kind 4, RangeValidateJob).
    internal val rangeState = MutableStateFlow<TimeRange?>(null)

    /**
     * The first callback stops prefetching and drops every EPG row together with the LRU; the
     * second warms the visible window again. The coordinator decides when each callback runs.
     */
    init {
        Log.i(TAG, "=== Live TV opened (EPG prefetch ahead of viewport) ===")
        memoryRegistration = browseMemoryCoordinator.register(
            {
                cancelEpgPrefetch()
                _rowStates.value = emptyMap()
                rowLru.clear()
            },
            { warmCategoryEpg() }
        )
        viewModelScope.launch {
            // A failed fetch is handled like an empty catalog, which leads to the error message
            // below.
            val sections = contentRepository.getLiveTvCatalog().getOrElse { e ->
                Log.e(TAG, "v10 live-tv master fetch failed", e)
                emptyList()
            }
            loadedSections = sections
            isSectionedCatalog = sections.isNotEmpty()
            _sections.value = sections
            if (sections.isEmpty()) {
                _errorView.value =
                    "Live TV catalog unavailable. Please restart the device by powering off for 30 seconds."
                activityTracker.markScreenLoadEnd("live_tv")
                return@launch
            }
            val labels = sections.mapNotNull { it.region }
            val persisted = contentRepository.getSavedRegionForLiveTv()
            // Region choice: the saved region if it is still offered, else "USA" if present, else
            // the first label. Example: saved "UK" with labels ["USA", "CA"] gives "USA", which is
            // then saved.
            val region = when {
                persisted != null && persisted in labels -> persisted
                "USA" in labels -> "USA"
                else -> labels.firstOrNull() ?: ""
            }
            // Saved only when the choice changed and is not empty.
            if (region != persisted && region.isNotEmpty()) contentRepository.saveRegionForLiveTv(region)
            _regionView.value = region
            // Falls back to the first section when no section carries the chosen region, for
            // example when the region is "" because no section has a label.
            val section = sections.firstOrNull { it.region == region } ?: sections.first()
            mappedCategoriesById = section.categories.associateBy { it.categoryId }
            _categories.value = section.categories.map { it.toCategory() }
            activityTracker.markScreenLoadEnd("live_tv")
            // A pending deep link replaces the default selection; applyPendingDeepLink chooses the
            // region and category itself.
            if (pendingDeepLink != null) {
                applyPendingDeepLink()
                return@launch
            }
            // Keep the selected category if it still exists; otherwise land on the first one of
            // the section (My Channels when the section has none).
            val existing = _selectedCategoryId.value
            selectCategory(
                when {
                    // A previous My Channels selection is not kept here, so the screen lands on
                    // the section's first category.
                    existing != null && existing != MY_CHANNELS_CATEGORY_ID && mappedCategoriesById.containsKey(existing) -> existing
                    else -> section.categories.firstOrNull()?.categoryId ?: MY_CHANNELS_CATEGORY_ID
                }
            )
        }
        // Runs until viewModelScope is cancelled, keeping nowSecondsView at most about 30 seconds
        // stale.
        viewModelScope.launch {
            while (true) {
                delay(30_000L)
                _nowSecondsView.value = System.currentTimeMillis() / 1000L
            }
        }
        viewModelScope.launch {
            catalogInvalidationBus.events.collect {
                // Reselecting the current category reloads it from chunk 1 and restarts EPG
                // warming; nothing happens when no category is selected.
                _selectedCategoryId.value?.let { selectCategory(it) }
            }
        }
        viewModelScope.launch {
            heroAdRepository.getAdsForScreen("live_tv").let { _heroAd.value = it }
        }
        viewModelScope.launch {
            // Rebuilds the list on each favorites emission, but only while My Channels is the
            // selected category.
            favoritesManager.favorites.collect {
                if (_selectedCategoryId.value == MY_CHANNELS_CATEGORY_ID) loadMyChannels()
            }
        }
    }

    /**
     * Read from the credentials manager on every access; nothing is cached here.
     */
    val liveLogoOspNumber: String?
        get() = credentialsManager.getLiveLogoOspNumber()

    // Favorites and watch history merged into one channel list, favorites first, each part
    // ordered by its latest timestamp.
    private suspend fun buildMyChannels(
        favorites: List<FavoriteItem>,
        history: List<ChannelWatchEntry>
    ): List<LiveChannel> {
        // A favorite's streamId is used when it is not blank, otherwise its id. The set removes
        // duplicates so the resolver sees each id once.
        val ids = buildSet {
            for (favorite in favorites) {
                val id = favorite.streamId?.takeIf { !it.isBlank() } ?: favorite.id
                if (!id.isBlank()) add(id)
            }
            for (entry in history) {
                if (!entry.channelId.isBlank()) add(entry.channelId)
            }
        }
        // One batched lookup for all ids; ids the catalog does not know get placeholders in
        // resolveChannel.
        val resolved = liveTvCatalogResolver.resolveChannels(ids.toList())
        val knownNames = channelWatchHistoryManager.loadKnownChannelNames()

        val favoritesById = LinkedHashMap<String, Pair<LiveChannel, Long>>()
        for (favorite in favorites) {
            val id = favorite.streamId?.takeIf { !it.isBlank() }
                ?: favorite.id.takeIf { !it.isBlank() }
                ?: continue
            val channel = resolveChannel(resolved, knownNames, id, favorite.name, favorite.imageUrl)
            val existing = favoritesById[id]
            // For duplicate favorites the newest addedAt wins and the channel from the last
            // occurrence is kept. Example: the same id added at 100 and at 300 is ranked by 300.
            favoritesById[id] = if (existing != null) {
                channel to maxOf(existing.second, favorite.addedAt)
            } else {
                channel to favorite.addedAt
            }
        }
        val favoriteChannels = favoritesById.entries
            .sortedByDescending { it.value.second }
            .map { it.value.first }

        val historyById = LinkedHashMap<String, Pair<LiveChannel, Long>>()
        for (entry in history) {
            val id = entry.channelId.takeIf { !it.isBlank() } ?: continue
            // Channels that are already favorites are left out of the history part, so each id
            // appears at most once in the result.
            if (favoritesById.containsKey(id)) continue
            val channel = resolveChannel(resolved, knownNames, id, entry.name, null)
            val existing = historyById[id]
            historyById[id] = if (existing != null) {
                channel to maxOf(existing.second, entry.watchedAt)
            } else {
                channel to entry.watchedAt
            }
        }
        val historyChannels = historyById.entries
            .sortedByDescending { it.value.second }
            .map { it.value.first }

        // The final repository filter may drop channels, so the result can be shorter than
        // favorites plus history.
        return contentRepository.filterContentFaultLiveChannels(favoriteChannels + historyChannels)
    }

    // Loads the full EPG of one row and commits it, keeping at most 20 loaded rows
    // (rows near the viewport are not evicted).
    internal suspend fun loadRowEpg(token: Long, index: Int) {
        // A stale token means the category changed or was cleared after this row was queued.
        if (token != prefetchToken) return
        // An index beyond the current list returns without doing anything.
        val channel = _channels.value.getOrNull(index) ?: return
        val streamId = channel.streamId
        // A row that is already loaded is only announced again, with no network call.
        if (hasLoadedEpg(streamId)) {
            emitRowIfLoaded(token, streamId)
            return
        }
        val epgUrl = channel.epgUrl?.trim() ?: ""
        // Without a usable http(s) EPG URL nothing is committed, so hasLoadedEpg stays false for
        // the row.
        if (!isHttpUrl(epgUrl)) return
        val listings = jsonEpgManager.fetchChannelEpg(streamId, epgUrl)
        // Checked again after the suspending fetch, because the category may have changed while it
        // ran.
        if (token != prefetchToken) return
        // An empty listing commits nothing, so a later warm or prefetch will fetch the row again.
        if (token != prefetchToken || listings.isEmpty()) return

        if (!firstRowPainted) {
            firstRowPainted = true
            ColdStartMetrics.recordMilestone("first_grid_row_painted")
        }
        val nowSeconds = System.currentTimeMillis() / 1000L
        // Starts from any existing row so that short EPG data already stored is kept alongside the
        // full EPG.
        val existing = _rowStates.value[streamId]
            ?: EpgChannelData(streamId, null, null, false, false, 0L)
        val updated = existing.copy(fullEpg = listings, fullEpgLoaded = true, lastUpdated = nowSeconds)
        val rows = _rowStates.value.toMutableMap()
        rows[streamId] = updated
        // Moves the row to the newest end of the LRU.
        rowLru.remove(streamId)
        rowLru.addLast(streamId)

        // Rows that have neither full nor short EPG loaded are dropped here whatever the count.
        var retained: Map<String, EpgChannelData> =
            rows.filter { it.value.fullEpgLoaded || it.value.shortEpgLoaded }
        if (retained.size > 20) {
            val channels = _channels.value
            val visibleIds: Set<String> = if (channels.isEmpty()) {
                emptySet()
            } else {
                // Protected window: 4 rows either side of the viewport. Example: visible rows
                // 10..15 in a list of 100 protect 6..19.
                val from = (firstVisibleIndex - 4).coerceAtLeast(0)
                val to = (lastVisibleIndex + 4).coerceAtMost(channels.lastIndex)
                buildSet {
                    for (i in from..to) {
                        channels.getOrNull(i)?.streamId?.let { add(it) }
                    }
                }
            }
            val trimmed = retained.toMutableMap()
            var evictions = 0
            // The oldest rows are evicted first, and protected rows are rotated to the back. The
            // evictions bound ends the loop when too many rows are protected: with 22 rows all
            // visible it stops after 26 rotations and keeps all 22.
            while (trimmed.size > 20) {
                if (rowLru.isEmpty()) break
                if (evictions >= retained.size + 4) break
                evictions++
                val oldest = rowLru.removeFirst()
                if (oldest in visibleIds) {
                    rowLru.addLast(oldest)
                } else {
                    trimmed.remove(oldest)
                }
            }
            retained = trimmed
        }
        // The full map is published first, then the single changed row goes to rowUpdates.
        _rowStates.value = retained
        _rowUpdates.tryEmit(updated)
        logPerfSnapshot("row_commit")
    }

    private suspend fun hydrateChannelNowNext(channel: LiveChannel) {
        try {
            // A null result leaves the overlay unchanged. Callers only start this when epgNnUrl is
            // present, so the empty fallback URL is not expected.
            val nowNext = NowNextFetchTask(channel.epgNnUrl ?: "", epgNowNextFetcher).fetch() ?: return
            // A missing now title falls back to the channel name.
            val nowItem = EpgListing(
                title = nowNext.nowTitle ?: channel.name,
                startTimestamp = nowNext.nowStartEpoch,
                stopTimestamp = nowNext.nowStopEpoch
            )
            val nextItem = nowNext.nextTitle?.let {
                EpgListing(title = it, startTimestamp = nowNext.nextStartEpoch, stopTimestamp = nowNext.nextStopEpoch)
            }
            // Skip when the overlay has moved on to another channel meanwhile.
            val current = _miniPlayState.value
            if (current != null && current.channel.streamId != channel.streamId) return
            _miniPlayState.value = MiniPlayState(channel, nowItem, nextItem)
        } catch (e: Exception) {
            Log.e(TAG, "hydrateChannelNowNext failed ${channel.streamId}: ${e.message}")
        }
    }

    // One-time repair of favorite channel names that were stored as their stream id.
    private fun repairFavoriteNames(channels: List<LiveChannel>) {
        // Checked and set together so the repair starts once per ViewModel even if loads repeat.
        if (favoriteRepairStarted) return
        favoriteRepairStarted = true
        val prefs = appContext.getSharedPreferences("fav_repair", Context.MODE_PRIVATE)
        // The preference flag makes the repair a one-time step that survives restarts.
        if (prefs.getBoolean("channel_fav_repair_v2_done", false)) return
        // Only names that differ from the stream id count as real names.
        val namesById = channels
            .filter { !it.streamId.isBlank() && !it.name.isBlank() && it.name != it.streamId }
            .associate { it.streamId to it.name }
        val favorites = listOf(ContentType.LIVE_TV, ContentType.STREAM_247, ContentType.SPORT)
            .flatMap { type -> favoritesManager.favorites.value.filter { it.type == type } }
        // With no favorites of these three types, the repair is marked done at once.
        if (favorites.isEmpty()) {
            prefs.edit().putBoolean("channel_fav_repair_v2_done", true).apply()
        } else {
            viewModelScope.launch {
                for (favorite in favorites) {
                    // Favorites whose id is not in the current list are skipped. The flag is still
                    // set after the loop, so they are not retried later.
                    val name = namesById[favorite.streamId ?: favorite.id] ?: continue
                    if (favorite.name != name) favoritesManager.resendChannelFavourite(favorite.type, favorite.streamId ?: favorite.id, name, favorite.imageUrl)
                }
                prefs.edit().putBoolean("channel_fav_repair_v2_done", true).apply()
            }
        }
    }

    private fun warmCategoryEpg() {
        // Only one warm job exists at a time; its token is read after any cancelEpgPrefetch, so
        // the new job uses the current category's token.
        categoryWarmJob?.cancel()
        val token = prefetchToken
        val range = prefetchWindow()
        if (range.isEmpty()) return
        // Marks the window as queued so prefetchAhead starts after it. Example: visible rows
        // 10..15 in 100 channels warm 8..21 and set prefetchedUpTo to 22.
        prefetchedUpTo = range.last + 1
        Log.i(TAG, "EPG prefetch category: warm ${range.first}..${range.last} (lookahead=6)")
        logPerfSnapshot("category_warm_start")
        categoryWarmJob = viewModelScope.launch {
            prefetchRows(token, range.toList())
        }
    }

    private suspend fun prefetchRows(token: Long, indices: List<Int>) {
        // All rows are fetched in parallel, and the scope waits for every one. Cancelling the warm
        // job cancels all of them.
        coroutineScope {
            for (index in indices) {
                launch { loadRowEpg(token, index) }
            }
        }
    }

    suspend fun resolveMiniPlay(channel: LiveChannel): LivePlayResolver.Resolution? {
        // Returns null when resolution throws, so callers treat a failure like "nothing to play".
        return try {
            contentRepository.getLivePlayResolution(
                channel.streamId,
                null,
                channel.isLive,
                source = "LiveTvViewModel.miniPlay"
            )
        } catch (e: Exception) {
            Log.e(TAG, "Failed to resolve play URL for " + channel.streamId, e)
            null
        }
    }

    fun isAdultCategory(categoryId: String?): Boolean {
        // Checks the fixed adult id, then the current section's mapped categories, then the
        // published category list.
        if (categoryId == null || categoryId.isBlank()) return false
        if (categoryId == REGION_ADULT_CATEGORY_ID) return true
        val category = mappedCategoriesById[categoryId]
        if (category != null && category.isAdultCat) return true
        return _categories.value.any { it.categoryId == categoryId && it.isAdultCat }
    }

    fun isLegacySlowModeDisabled(): Boolean {
        val prefs = appContext.getSharedPreferences("drareza_prefs", Context.MODE_PRIVATE)
        // On API 25 or lower this returns the inverse of the stored flag, whose default is true;
        // above 25 it returns true. Example: API 24 with the flag unset gives false.
        return !(if (Build.VERSION.SDK_INT <= 25) prefs.getBoolean("legacy_slow_mode_enabled", true) else false)
    }

    fun hasLoadedEpg(streamId: String): Boolean {
        val row = _rowStates.value[streamId] ?: return false
        // Either full or short EPG counts as loaded.
        return row.fullEpgLoaded || row.shortEpgLoaded
    }

    fun isFavorite(channelId: String): Boolean =
        favoritesManager.isFavorite(channelId, ContentType.LIVE_TV)

    fun isInWatchHistory(channelId: String): Boolean =
        channelWatchHistoryManager.getRecentWatches(ContentType.LIVE_TV, Int.MAX_VALUE).any { it.channelId == channelId }

    fun isOffline(): Boolean {
        // Without a connectivity service it reports online; without capabilities for the active
        // network it reports offline.
        val cm = appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
        val caps = cm.getNetworkCapabilities(cm.activeNetwork) ?: return true
        return !caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }

    /** The programme reminders (the guide's programme popup adds and removes them). */
    val reminderStore: RemindersManager get() = remindersManager

    fun hasReminder(startTime: Long, channelId: String): Boolean =
        remindersManager.hasReminder(startTime, channelId)

    // Called when the Live TV screen becomes visible.
    fun onScreenOpened() {
        // Watch history loading starts on every open, so My Channels can pick up history saved
        // meanwhile.
        activityTracker.markScreenLoadStart("live_tv")
        channelWatchHistoryManager.startLoad()
        viewModelScope.launch {
            // The categories come with the region's section; a later open refills them from it.
            if (_categories.value.isEmpty()) {
                loadedSections.firstOrNull { it.region == _regionView.value }
                    ?.let { section -> _categories.value = section.categories.map { it.toCategory() } }
            }
        }
    }

    /**
     * Same request as in init; each response replaces both the ads and the rotation interval.
     */
    fun refreshHeroAd() {
        viewModelScope.launch {
            heroAdRepository.getAdsForScreen("live_tv").let { _heroAd.value = it }
        }
    }

    // Loads the next channel chunk of the selected category, if there is one.
    suspend fun loadMoreChannels() {
        val categoryId = _selectedCategoryId.value ?: return
        // Stops for My Channels, after the last chunk, or while a chunk or a whole-category load
        // is running.
        if (categoryId == MY_CHANNELS_CATEGORY_ID || loadedChunkIndex >= totalChunks ||
            chunkLoadInFlight || _loadingView.value
        ) return
        // Set before the first suspension point. The finally block clears it on every exit,
        // including the early returns and cancellation.
        chunkLoadInFlight = true
        try {
            val nextChunk = loadedChunkIndex + 1
            // Only the sectioned catalog has chunks; otherwise this returns without fetching, and
            // the flag is reset by finally.
            if (!isSectionedCatalog) return
            val category = mappedCategoriesById[categoryId] ?: return
            // Chunks are numbered from 1. Example: after chunk 2 of 3 the request is chunk 3, and
            // then loadedChunkIndex equals totalChunks, so no more loads happen.
            contentRepository.getV2ChannelChunk(category.chunkBaseUrl, categoryId, nextChunk)
                .onSuccess { chunk: ChunkResult ->
                    if (chunk.channels.isNotEmpty()) {
                        val channels = contentRepository.filterContentFaultLiveChannels(chunk.channels)
                        channelNameRegistry.saveChannelNames(channels)
                        // Each chunk is appended after the channels already loaded, and the names
                        // are stored for later lookups.
                        allLoadedChannels = allLoadedChannels + channels
                        _channels.value = allLoadedChannels
                    }
                    // An empty chunk still advances the index, so loading moves past it.
                    loadedChunkIndex = nextChunk
                    totalChunks = chunk.totalChunks
                    // Adult categories get no lookahead prefetch after a chunk.
                    if (!isAdultCategory(categoryId)) {
                        prefetchAhead(lastVisibleIndex)
                    }
                }
                .onFailure { error ->
                    Log.e(TAG, "Failed to load more channels (chunk $nextChunk)", error)
                    streamErrorReporter.reportCatalogLoadFailed(
                        "live_channels",
                        "chunk_more",
                        message = error.message,
                        extras = mapOf("category_id" to categoryId, "chunk" to nextChunk)
                    )
                }
        } finally {
            chunkLoadInFlight = false
        }
    }

    fun loadMyChannels() {
        // Coalesces requests: a call during a running load only sets the flag. Example: two calls
        // during one pass cause exactly one more pass.
        if (favoritesJob?.isActive == true) {
            reloadAfterActiveLoad = true
            return
        }
        favoritesJob = viewModelScope.launch {
            do {
                // Cleared at the start of each pass, so only requests made during this pass
                // trigger another one.
                reloadAfterActiveLoad = false
                _loadingView.value = true
                val channels = buildMyChannels(
                    favoritesManager.favorites.value.filter { it.type == ContentType.LIVE_TV },
                    channelWatchHistoryManager.getRecentWatches(ContentType.LIVE_TV, ChannelWatchHistory.MAX_ENTRIES_PER_CATEGORY)
                )
                allLoadedChannels = channels
                _channels.value = channels
                _loadingView.value = false
                // The merged list is also a name source for the one-time favorite repair.
                repairFavoriteNames(channels)
            } while (reloadAfterActiveLoad)
        }
    }

    fun logPerfSnapshot(source: String) {
        val now = SystemClock.elapsedRealtime()
        if (source == "row_commit" && now - lastPerfLogMillis < 2000L) return
        lastPerfLogMillis = now

        val runtime = Runtime.getRuntime()
        // Heap figures are in MiB. Example: 96 used out of a 192 maximum logs 50%.
        val heapUsed = (runtime.totalMemory() - runtime.freeMemory()) / 1048576L
        val maxHeap = runtime.maxMemory() / 1048576L
        val percent = if (maxHeap > 0L) 100 * heapUsed / maxHeap else 0L

        val vmRows = _rowStates.value.size
        val netFetches = jsonEpgManager.netFetchCount.get()
        val inFlight = jsonEpgManager.inFlightRequests.size
        Log.i(
            TAG,
            "EPG_MEM $source | vm_rows=$vmRows/20 | disk_hits=0 net_fetches=$netFetches" +
                " | in_flight=$inFlight | heap=$heapUsed/${maxHeap}MB ($percent%)"
        )
    }

    // Queues EPG for rows up to 6 past the given index.
    fun prefetchAhead(index: Int) {
        val token = prefetchToken
        val channels = _channels.value
        if (channels.isEmpty() || index < 0) return
        // The lookahead end is capped at the last index. In the early return below, a new end that
        // lies more than 5 rows below the queued mark is ignored.
        val end = minOf(index + 6, channels.lastIndex)
        val nextHigh = end + 1
        if (nextHigh <= prefetchedUpTo - 5) return
        // Example with 100 channels and prefetchedUpTo 22: index 10 gives end 16 and returns
        // early; index 12 gives start 22 > end 18 and returns; index 20 queues 22..26 and moves
        // the mark to 27.
        val start = minOf(prefetchedUpTo, channels.size)
        if (start > end) return
        prefetchedUpTo = nextHigh
        // Not stored as a job; the captured token alone makes stale rows discard their results.
        viewModelScope.launch {
            prefetchRows(token, (start..end).toList())
        }
    }

    fun scheduleViewportRefresh() {
        // Example: three calls 100 ms apart each bump the counter, so only the third warms the
        // window, 250 ms after it was made.
        refreshGeneration += 1L
        val generation = refreshGeneration
        viewModelScope.launch {
            delay(250L)
            if (generation == refreshGeneration) warmCategoryEpg()
        }
    }

    fun reloadChannelsIfEmptyAfterPlayback() {
        val categoryId = _selectedCategoryId.value ?: return
        // Reselects only when the list is empty and no whole-category load is running.
        if (_channels.value.isEmpty() && !_loadingView.value) {
            Log.i(TAG, "reloadChannelsIfEmptyAfterPlayback: reloading category=$categoryId")
            selectCategory(categoryId)
        }
    }

    fun removeFromWatchHistory(channel: LiveChannel) {
        // Removed from the in-memory history (the service keeps no delete for watched channels).
        val gone = channelWatchHistoryManager.getRecentWatches(ContentType.LIVE_TV, Int.MAX_VALUE)
            .filter { it.channelId == channel.streamId }
        synchronized(channelWatchHistoryManager.lock) { channelWatchHistoryManager.recentWatches.removeAll(gone) }
        channelWatchHistoryManager.bumpChangeCounter()
        if (_selectedCategoryId.value == MY_CHANNELS_CATEGORY_ID) {
            loadMyChannels()
        }
    }

    fun emitRowIfLoaded(token: Long, streamId: String) {
        // Re-announces a stored row only for the current token and only if it holds loaded EPG.
        if (token != prefetchToken) return
        val row = _rowStates.value[streamId] ?: return
        if (!row.fullEpgLoaded && !row.shortEpgLoaded) return
        _rowUpdates.tryEmit(row)
    }

    fun cancelEpgPrefetch() {
        // Bumping the token makes every loadRowEpg already in flight drop its result. Resetting
        // prefetchedUpTo lets the next warm or prefetchAhead start from row 0.
        prefetchToken += 1L
        categoryWarmJob?.cancel()
        viewportPrefetchJob?.cancel()
        prefetchedUpTo = 0
    }

    /**
     * Order matters: the token is bumped before any new load so old rows cannot publish into the
     * new list. Then the My Channels loop and the category job are cancelled and the loading flag
     * is cleared. Rows of other categories stay in _rowStates until they are evicted, except when
     * the category is null.
     */
    fun selectCategory(categoryId: String?) {
        _selectedCategoryId.value = categoryId
        cancelEpgPrefetch()
        reloadAfterActiveLoad = false
        favoritesJob?.cancel()
        favoritesJob = null
        _loadingView.value = false
        categoryLoadJob?.cancel()
        categoryLoadJob = null
        if (categoryId == null) {
            cancelEpgPrefetch()
            allLoadedChannels = emptyList()
            _channels.value = allLoadedChannels
            _rowStates.value = emptyMap()
            rowLru.clear()
        } else if (categoryId == MY_CHANNELS_CATEGORY_ID) {
            loadMyChannels()
        } else {
            categoryLoadJob = viewModelScope.launch {
                // The chunk counters are reset inside the job, so a cancelled older job cannot
                // reset them after this one starts.
                loadedChunkIndex = 0
                totalChunks = Int.MAX_VALUE
                allLoadedChannels = emptyList()
                _channels.value = allLoadedChannels
                _errorView.value = null
                if (isSectionedCatalog) {
                    // Loads chunk 1. The loading flag was cleared above, so the guard in
                    // loadMoreChannels lets it run.
                    loadMoreChannels()
                } else {
                    _loadingView.value = true
                    try {
                        // Without sections the whole category comes in one call; an exception's
                        // message becomes the error text.
                        val channels = contentRepository.filterContentFaultLiveChannels(
                            contentRepository.getLiveChannels(categoryId)
                        )
                        channelNameRegistry.saveChannelNames(channels)
                        allLoadedChannels = channels
                        _channels.value = channels
                    } catch (e: Exception) {
                        _errorView.value = e.message
                    } finally {
                        _loadingView.value = false
                    }
                }
                // Adult categories are shown as letter groups built from what is loaded so far (in
                // the sectioned case only chunk 1). bumpLoadGeneration then adds Recently Watched
                // in front.
                if (isAdultCategory(categoryId)) {
                    _channelGroups.value = buildLetterGroups(allLoadedChannels, emptyList())
                    bumpLoadGeneration()
                }
                // Warms the visible window of the new list using the token set by
                // cancelEpgPrefetch above.
                warmCategoryEpg()
                repairFavoriteNames(allLoadedChannels)
            }
        }
    }

    // Shows the focused channel in the mini play overlay, preferring a loaded EPG row, then the
    // channel's own now/next fields; missing now/next is fetched afterwards.
    fun onChannelFocused(channel: LiveChannel) {
        val now = _nowSecondsView.value
        // A row with a programme airing at the current time wins over the channel's own now/next
        // fields.
        val current = _rowStates.value[channel.streamId]?.getProgramAt(now)
        if (current != null) {
            onProgrammeSelected(channel, current)
            return
        }
        val epgNow = channel.epgNow
        // With neither now text nor a now/next URL there is nothing to fetch, so the overlay shows
        // the channel name alone.
        if (epgNow == null || epgNow.isBlank()) {
            val epgNnUrl = channel.epgNnUrl
            if (epgNnUrl == null || epgNnUrl.isBlank()) {
                viewModelScope.launch {
                    _miniPlayState.value = MiniPlayState(channel, EpgListing(title = channel.name), null)
                }
                return
            }
        }
        val nowItem = EpgListing(
            title = channel.epgNow ?: channel.name,
            startTimestamp = channel.epgNowStartEpoch,
            stopTimestamp = channel.epgNowStopEpoch
        )
        // The next item gets a start time but no stop time, because the channel fields supply only
        // the start.
        val nextItem = channel.epgNext?.let {
            EpgListing(title = it, startTimestamp = channel.epgNextStartEpoch, stopTimestamp = null)
        }
        _miniPlayState.value = MiniPlayState(channel, nowItem, nextItem)
        val epgNowAgain = channel.epgNow
        // The overlay is shown at once from the channel fields, and a now/next fetch then fills in
        // the missing data.
        if (epgNowAgain == null || epgNowAgain.isBlank()) {
            val epgNnUrl = channel.epgNnUrl
            if (epgNnUrl != null && !epgNnUrl.isBlank()) {
                viewModelScope.launch { hydrateChannelNowNext(channel) }
            }
        }
    }

    fun onProgrammeSelected(channel: LiveChannel, program: EpgListing) {
        val row = _rowStates.value[channel.streamId]
        // The next programme is the earliest listing that starts at or after the end of the one
        // airing now (or at or after now when none airs). Example: now is 1000 and 900..1200 is
        // airing, so the first listing starting at 1200 or later is chosen. Listings without a
        // start count as 0 and are therefore skipped.
        val next = if (row != null) {
            var from = _nowSecondsView.value
            row.getProgramAt(from)?.stopTimestamp?.let { from = it }
            row.getEpgListings()
                .filter { (it.startTimestamp ?: 0L) >= from }
                .minByOrNull { it.startTimestamp ?: Long.MAX_VALUE }
        } else {
            null
        }
        _miniPlayState.value = MiniPlayState(channel, program, next)
    }

    override fun onCleared() {
        // The coordinator registration is released before the lists and EPG session are cleared.
        memoryRegistration?.release()
        memoryRegistration = null
        Log.i(TAG, "=== Clearing EPG and channel list from RAM (Live TV closed) ===")
        cancelEpgPrefetch()
        allLoadedChannels = emptyList()
        _channels.value = allLoadedChannels
        _rowStates.value = emptyMap()
        jsonEpgManager.clearSession()
    }

    fun setWatchHistoryActive(active: Boolean) {
        // Any previous collector is stopped first, so at most one collects history changes;
        // inactive leaves none.
        historyRefreshJob?.cancel()
        historyRefreshJob = null
        if (active) {
            // When active, history loading starts and My Channels is rebuilt at once if it is
            // selected, then later changes are collected.
            channelWatchHistoryManager.startLoad()
            if (_selectedCategoryId.value == MY_CHANNELS_CATEGORY_ID) {
                loadMyChannels()
            }
        }
        if (!active) return
        historyRefreshJob = viewModelScope.launch {
            channelWatchHistoryManager.changes.collect {
                if (_selectedCategoryId.value == MY_CHANNELS_CATEGORY_ID) loadMyChannels()
            }
        }
    }

    // Adds the channel to My TV, or removes it when it is already a favourite.
    fun onChannelClicked(channel: LiveChannel) {
        viewModelScope.launch {
            favoritesManager.toggleFavorite(
                channel.streamId, ContentType.LIVE_TV, channel.name, channel.streamIcon ?: "", channel.streamId
            )
        }
    }

    fun onChannelPlayed(channel: LiveChannel) {
        viewModelScope.launch {
            // Recorded under LIVE_TV with the channel's current name.
            channelWatchHistoryManager.recordWatch(ContentType.LIVE_TV, channel.streamId, channel.name)
        }
    }

    // Rows around the viewport whose EPG is warmed first: 2 above, 6 below.
    fun prefetchWindow(): IntRange {
        // Example: visible rows 0..5 in a list of 8 give 0..7, because the end is capped at the
        // last index.
        val channels = _channels.value
        if (channels.isEmpty()) return IntRange.EMPTY
        val start = (firstVisibleIndex - 2).coerceAtLeast(0)
        val end = (lastVisibleIndex + 6).coerceAtMost(channels.lastIndex)
        return IntRange(start, end)
    }

    fun applyPendingDeepLink() {
        val link = pendingDeepLink ?: return
        // Acts only once the sectioned catalog has loaded; otherwise the link stays pending for
        // the call in init.
        if (isSectionedCatalog && loadedSections.isNotEmpty()) {
            val region = link.region?.takeIf { !it.isBlank() }
            // The region is switched only if some section carries it; it is not saved as the
            // chosen region here.
            if (region != null) {
                val section = loadedSections.firstOrNull { it.region == region }
                if (section != null) {
                    _regionView.value = region
                    mappedCategoriesById = section.categories.associateBy { it.categoryId }
                    _categories.value = section.categories.map { it.toCategory() }
                }
            }
            val categoryId = link.categoryId?.takeIf { !it.isBlank() }
            // The category is selected even when the region was not found, and the link is then
            // cleared.
            if (categoryId != null) {
                selectCategory(categoryId)
            }
            pendingDeepLink = null
        }
    }

    // Loads further chunks (at most 64) until the channel is in the list.
    suspend fun loadUntilChannelPresent(streamId: String, index: Int) {
        // Each attempt loads one more chunk and polls every 50 ms until it finishes. The loop
        // stops once the channel is found, nothing more can be loaded, or 64 attempts have passed.
        var attempt = 0
        while (attempt < 64) {
            if (_channels.value.any { it.streamId == streamId }) return
            if (index >= 0 && _channels.value.size > index) {
                if (_channels.value.getOrNull(index)?.streamId == streamId) return
            }
            if (!canLoadMore()) return
            loadMoreChannels()
            while (chunkLoadInFlight || _loadingView.value) {
                delay(50L)
            }
            attempt++
        }
    }

    /** Another region's categories (the region chips): ChannelScreenCallbacks kind 0. */
    fun selectRegion(region: String) {
        ChannelScreenCallbacks(this, 0)(region)
    }

    /**
     * Refreshes the adult Recently Watched (RefreshAdultRecentlyWatchedJob) and, while an adult
     * category is selected, puts it in front of its letter groups; a newer call supersedes this one.
     */
    fun bumpLoadGeneration() {
        // Example: calls made with versions 3 and then 4. If version 3's job finishes after 4 was
        // issued, it does not publish, so the groups come from the latest refresh.
        val version = ++loadGeneration
        viewModelScope.launch {
            RefreshAdultRecentlyWatchedJob(version, this@LiveTvViewModel).execute()
            if (version == loadGeneration && isAdultCategory(_selectedCategoryId.value)) {
                _channelGroups.value = buildLetterGroups(allLoadedChannels, hydratedChannelsFlow.value)
            }
        }
    }

    /**
     * The same chunk and loading conditions that loadMoreChannels checks, without the category
     * checks.
     */
    fun canLoadMore(): Boolean =
        loadedChunkIndex < totalChunks && !chunkLoadInFlight && !_loadingView.value

    fun favoriteLiveChannelCount(): Int =
        favoritesManager.favorites.value.count { it.type == ContentType.LIVE_TV }
}
