/*
 * Backs the series catalogue screen. It loads a manifest of category rails, then fetches each
 * rail's first chunk of items only when that rail is requested, and pages in later chunks as focus
 * nears a rail's end. It also builds watch positions from the watch history, loads the hero ads
 * for the "series" screen, and remembers the focused card. Catalogue invalidation events start a
 * throttled soft refresh that reloads only "new arrival" rails. All rail state lives in one list
 * held by a StateFlow and addressed by index, and two index sets stop the same rail from being
 * fetched twice.
 */
package app.series

import android.content.Context
import android.util.Log
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.catalog.BrowseMemoryCoordinator
import app.catalog.ContentIds
import ralravik.CatalogInvalidationBus
import favorites.FavoritesManager
import app.catalog.BrowseMemoryRegistration as MemoryRegistration
import app.progress.WatchPosition
import app.watched.WatchedManager
import com.drareza.crash.StreamErrorReporter
import com.drareza.data.model.HeroAdResponse
import com.drareza.data.model.SeriesItem
import com.drareza.data.model.VodRailItem
import com.drareza.data.repository.ContentRepository
import com.drareza.data.repository.HeroAdRepository
import com.drareza.data.repository.WatchProgressRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SeriesViewModel(
    internal val contentRepository: ContentRepository,
    private val watchProgressRepository: WatchProgressRepository,
    internal val watchedManager: WatchedManager,
    internal val favoritesManager: FavoritesManager,
    private val streamErrorReporter: StreamErrorReporter,
    private val heroAdRepository: HeroAdRepository,
    private val catalogInvalidationBus: CatalogInvalidationBus,
    internal val context: Context,
    browseMemoryCoordinator: BrowseMemoryCoordinator,
) : ViewModel() {

    /**
     * One rail per manifest entry, in manifest order. Every other method finds a rail by its
     * position in this list.
     */
    private val _rails = MutableStateFlow<List<CategoryRail>>(emptyList())
    val rails: StateFlow<List<CategoryRail>> = _rails.asStateFlow()

    private val _isLoading = MutableStateFlow(true)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    /**
     * Holds the ids of titles whose progress lies between 1% and 95%. It is filled by
     * refreshSeriesProgress.
     */
    private val _watchedTitleIds = MutableStateFlow<Set<String>>(emptySet())

    private val _watchPositions = MutableStateFlow<Map<String, WatchPosition>>(emptyMap())
    val watchPositions: StateFlow<Map<String, WatchPosition>> = _watchPositions.asStateFlow()

    private val _selectedKey = MutableStateFlow<String?>(null)
    val selectedKey: StateFlow<String?> = _selectedKey.asStateFlow()

    private val _heroAd = MutableStateFlow(HeroAdResponse())
    val heroAds = _heroAd.map { it.ads }.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())
    /**
     * The interval arrives in seconds and is shown in milliseconds, so 5 becomes 5000. The value
     * 7000 applies only until the first mapped value arrives.
     */
    val heroAdRotationMs = _heroAd.map { it.rotationIntervalSec * 1000L }.stateIn(viewModelScope, SharingStarted.Eagerly, 7000L)

    /**
     * Holds the indices of rails whose first chunk has been requested. requestRailItems skips
     * these, and softRefreshSeriesRails reloads them.
     */
    private val requestedChunks = mutableSetOf<Int>()
    /**
     * Holds the indices of rails with a next-chunk fetch in flight, so loadMoreRailItems runs at
     * most one fetch per rail at a time.
     */
    private val pendingRailChunks = mutableSetOf<Int>()
    private var pendingInvalidationJob: Job? = null
    private var pendingCategoryId: String? = null
    private var heroAdIndex = 0
    /**
     * A wall-clock time from System.currentTimeMillis. A value of 0 means the next soft refresh is
     * not throttled.
     */
    private var lastSoftWatchProgressRefreshElapsedMs = 0L
    /**
     * On release, both index sets are cleared, so every rail can be fetched again. On restore,
     * only the in-flight markers are cleared.
     */
    private var memoryCoordinator: MemoryRegistration? = browseMemoryCoordinator.register(
        onRelease = {
            requestedChunks.clear()
            pendingRailChunks.clear()
        },
        onRestore = { pendingRailChunks.clear() },
    )

    companion object {

        // Returns the ids of the items in their original order. A SeriesItem uses seriesId, or
        // tmdbId when seriesId is empty. Blank ids and items of any other type are dropped. Rails
        // can hold both kinds, because first chunks store VodRailItem and appended chunks store
        // SeriesItem.
        fun collectRailIds(items: List<Any>): List<String> = items.mapNotNull {
            when (it) {
                is VodRailItem -> it.id.takeIf { id -> id.isNotBlank() }
                is SeriesItem -> (it.seriesId.ifEmpty { it.tmdbId })?.takeIf { id -> id.isNotBlank() }
                else -> null
            }
        }
    }

    init {
        viewModelScope.launch {
            val manifest = contentRepository.loadVodRailManifestEntries("DzoMlxnfWx", "series_rails_manifest_start")
            // Rails start with only a first-chunk URL and no items. Their items are fetched later
            // through requestRailItems.
            _rails.value = manifest.map { CategoryRail(chunk1Url = it.chunk1Url) }

            _isLoading.value = false
        }
        viewModelScope.launch {
            _heroAd.value = heroAdRepository.getAdsForScreen("series")
        }
        viewModelScope.launch {
            // Each emission from the progress store triggers a full rebuild of the watch
            // positions.
            watchProgressRepository.observeAll().collect { refreshSeriesProgress() }
        }
        viewModelScope.launch {
            catalogInvalidationBus.events.collect {
                // The cancelled refresh has already stamped the throttle time. Resetting the stamp
                // lets its replacement run instead of being dropped by the 12-second check.
                if (pendingInvalidationJob?.isActive == true) lastSoftWatchProgressRefreshElapsedMs = 0L
                pendingInvalidationJob?.cancel()
                // The refresh is launched as a child of the collecting coroutine, so a newer event
                // cancels an older refresh that is still running.
                pendingInvalidationJob = launch { softRefreshSeriesRails() }
            }
        }
    }

    val focusedRailIndex = mutableStateOf(0)

    /** The focused series whose details were last asked for (ContentIdObserverJob), and those details. */
    var pendingKey: String? = null
    val selectedKeyState = mutableStateOf<HeroContentInfo?>(null)

    /** Bumped after each favourite toggle (SaveSeriesEntry), so the favourite marks are read again. */
    internal val _refreshSignal = mutableStateOf(0)
    val refreshSignal: State<Int> = _refreshSignal

    /** Soft refresh with 12s debounce. */
    suspend fun softRefreshSeriesRails() {
        val now = System.currentTimeMillis()
        // Example: if the last refresh ran at 100000 and now is 108000, the gap is 8000 ms, which
        // is under 12000, so the call returns at once.
        if (now - lastSoftWatchProgressRefreshElapsedMs < 12_000L) {
            return
        }
        // The time is stamped before the fetch, so a refresh that fails still blocks the next one
        // for 12 seconds.
        lastSoftWatchProgressRefreshElapsedMs = now
        Log.i("SeriesViewModel", "quiet soft refresh series rails")
        try {
            val manifest = contentRepository.loadVodRailManifestEntries(
                "DzoMlxnfWx",
                "series_rails_manifest_soft",
            )
            // An empty manifest leaves the current rails untouched.
            if (manifest.isEmpty()) {
                return
            }

            val existingRails = _rails.value
            // A change is a different rail count or any first-chunk URL that differs at the same
            // position.
            val changed = existingRails.size != manifest.size || existingRails.indices.any { i ->
                existingRails[i].chunk1Url != manifest[i].chunk1Url
            }

            if (changed) {
                _rails.value = manifest.mapIndexed { i, entry ->
                    val existing = existingRails.getOrNull(i)
                    // A rail that already has items keeps its items and metadata and only takes
                    // the new URL. An empty rail is rebuilt from scratch.
                    if (existing != null && existing.items.isNotEmpty()) {

                        existing.copy(chunk1Url = entry.chunk1Url)
                    } else {

                        CategoryRail(chunk1Url = entry.chunk1Url)
                    }
                }
            }

            val railsSnapshot = _rails.value
            // Only new-arrival rails that are already loaded or already requested are refetched.
            // Rails that have never been shown stay lazy.
            val newArrivalIndices = railsSnapshot.indices
                .filter { i ->
                    val rail = railsSnapshot[i]
                    (rail.isLoaded || i in requestedChunks) && isNewArrivalRail(rail)
                }

            for (i in newArrivalIndices) {
                loadRailChunk(i)
                // Spaces the rail fetches 120 ms apart instead of sending them all at once.
                kotlinx.coroutines.delay(120)
            }
        } catch (e: Exception) {
            Log.e("SeriesViewModel", "soft refresh failed", e)
        }
    }

    private fun isNewArrivalRail(rail: CategoryRail): Boolean {
        // Matching is case-insensitive and works on substrings. A rail that has not loaded yet has
        // no category name, so only its URL can match.
        val name = rail.categoryName.lowercase()
        val url = rail.chunk1Url.lowercase()

        return name.contains("just") ||
            name.contains("arriv") ||
            name.contains("added") ||
            name.contains("last 7") ||

            url.contains("1002") ||
            url.contains("1003") ||

            url.contains("aa0009001") ||
            url.contains("aa0009002") ||

            url.contains("9001") ||
            url.contains("9002")
    }

    /** Rebuilds watch positions and in-progress ids from the watch history. */
    suspend fun refreshSeriesProgress() {
        try {
            val recentEntries = withContext(Dispatchers.IO) {
                watchProgressRepository.loadRecentEpisodes()
            }

            val progressList = recentEntries.mapNotNull { entry ->
                if (entry.position <= 0L && entry.duration <= 0L) return@mapNotNull null
                WatchPosition(entry.position, entry.duration) to entry
            }

            _watchPositions.value = progressList.mapNotNull { (progress, entry) ->
                val rawId = (ContentIds.parseEpisodeKey(entry.contentId)?.seriesUid ?: entry.seriesId ?: entry.tmdbId)
                    ?.takeIf { it.isNotBlank() } ?: return@mapNotNull null
                rawId to progress
            }.distinctBy { (rawId, _) -> rawId }.toMap()
            // The progress range is inclusive at both ends. All three ids of each entry are added,
            // so a title can be looked up by any of them.
            val inProgressIds = recentEntries
                .filter { it.progress in 0.01f..0.95f }
                .flatMap { entry ->
                    listOfNotNull(
                        ContentIds.parseEpisodeKey(entry.contentId)?.seriesUid,
                        entry.seriesId,
                        entry.tmdbId
                    )
                }
                .filter { it.isNotBlank() }
                .toSet()
            _watchedTitleIds.value = inProgressIds
        } catch (e: Exception) {
            Log.e("SeriesViewModel", "Failed to refresh series progress", e)
        }
    }

    internal fun toSeriesItem(vodItem: VodRailItem): SeriesItem {
        // This is a positional constructor call. The rail id fills both the first slot and the
        // thirteenth slot, the title fills the second, the details fill the last, and every other
        // slot is null.
        return SeriesItem(
            vodItem.id,
            vodItem.title,
            null, null, null, null, null, null, null, null, null, null,
            vodItem.id,
            null, null,
            vodItem.details,
        )
    }

    private fun appendRailItems(
        index: Int,
        newItems: List<SeriesItem>,
        hasMore: Boolean,
        chunk: Int,
        totalChunks: Int
    ) {
        // If the index is out of range, for example because the rail list shrank during the fetch,
        // the new items are discarded.
        _rails.value = _rails.value.toMutableList().also { list ->
            if (index < list.size) {
                list[index] = list[index].copy(
                    currentChunk = chunk,
                    totalChunks = totalChunks,
                    items = list[index].items + newItems,
                    hasMore = hasMore
                )
            }
        }
    }

    fun requestRailItems(railIndex: Int) {
        if (railIndex < 0) return
        if (railIndex >= _rails.value.size) return
        if (railIndex in requestedChunks) return
        val rail = _rails.value.getOrNull(railIndex) ?: return
        if (rail.chunk1Url.isBlank()) return
        if (rail.isLoaded) return

        // The index is marked before the fetch starts, so repeated calls are ignored while it
        // runs. A failed fetch leaves the mark set, and the rail is not retried until a memory
        // release clears the set.
        requestedChunks.add(railIndex)

        viewModelScope.launch {
            contentRepository.getVodRailItemsByUrl(rail.chunk1Url).onSuccess { chunk ->
                val currentChunk = chunk.chunk.toIntOrNull() ?: 1
                val totalChunks = chunk.totalChunks.toIntOrNull() ?: 1
                updateRailChunk(
                    railIndex,
                    chunk.itemList(),
                    currentChunk < totalChunks,
                    chunk.title,
                    chunk.uuid,
                    currentChunk,
                    totalChunks,
                )
            }
        }
    }

    fun markRailExhausted(railIndex: Int) {
        val list = _rails.value.toMutableList()
        if (railIndex < list.size) {
            list[railIndex] = list[railIndex].copy(hasMore = false)
            _rails.value = list
        }
    }

    suspend fun loadRailChunk(railIndex: Int) {
        val rail = _rails.value.getOrNull(railIndex) ?: return
        val url = rail.chunk1Url
        if (url.isBlank()) return
        // This refetches the rail's first chunk and silently returns if the fetch fails.
        val chunk = contentRepository.getVodRailItemsByUrl(url).getOrNull() ?: return

        val chunkItems = chunk.itemList()
        val existingIds = collectRailIds(rail.items)
        val chunkIds = collectRailIds(chunkItems)
        // Ids in a different order still count as the same content. For example, [a,b,c] matches
        // [c,b,a].
        if (existingIds == chunkIds || existingIds.toSet() == chunkIds.toSet()) {
            // Same content: only remember that the rail was requested.
            requestedChunks.add(railIndex)
        } else {
            val currentChunk = chunk.chunk.toIntOrNull() ?: 1
            val totalChunks = chunk.totalChunks.toIntOrNull() ?: 1
            // This replaces the whole item list, including any chunks appended earlier, and resets
            // currentChunk to the value the server returns.
            updateRailChunk(
                railIndex,
                chunkItems,
                currentChunk < totalChunks,
                chunk.title,
                chunk.uuid,
                currentChunk,
                totalChunks,
            )
            requestedChunks.add(railIndex)
        }
    }

    private fun updateRailChunk(
        railIndex: Int,
        chunkItems: List<VodRailItem>,
        hasMore: Boolean,
        chunkCategoryName: String,
        chunkCategoryId: String,
        currentChunk: Int,
        totalChunks: Int,
    ) {
        val current = _rails.value.toMutableList()
        if (railIndex >= current.size) return

        val existingRail = current[railIndex]
        // Here the ids must match in order. The early return happens only when the rail is already
        // loaded and neither the category name nor the category id changed.
        val sameItems = collectRailIds(existingRail.items).joinToString("|") ==
            collectRailIds(chunkItems).joinToString("|")
        // A blank name or id in the chunk keeps the rail's existing value.
        val effectiveCategoryId = chunkCategoryId.ifBlank { existingRail.categoryId }
        val effectiveCategoryName = chunkCategoryName.ifBlank { existingRail.categoryName }
        if (sameItems) {
            val nameChanged = chunkCategoryName.isNotBlank() && chunkCategoryName != existingRail.categoryName
            val idChanged = chunkCategoryId.isNotBlank() && chunkCategoryId != existingRail.categoryId
            if (!nameChanged && !idChanged && existingRail.isLoaded) {

                return
            }
        }

        current[railIndex] = existingRail.copy(
            categoryName = effectiveCategoryName,
            categoryId = effectiveCategoryId,
            currentChunk = currentChunk,
            totalChunks = totalChunks,
            items = chunkItems,
            isLoaded = true,
            hasMore = hasMore
        )
        _rails.value = current

        val topForHero = chunkItems.take(6)
        // Backdrops for the first six items are preloaded in a separate coroutine, so the rail
        // update does not wait for them.
        viewModelScope.launch { contentRepository.preloadTmdbHeroBackdrops(topForHero) }
    }

    /**
     * Focus reached item [itemIndex] of rail [railIndex]: within the last 2 items of a rail with
     * more chunks the next chunk is fetched, and the next rail is asked for.
     */
    fun onItemFocused(railIndex: Int, itemIndex: Int) {
        val rail = _rails.value.getOrNull(railIndex) ?: return
        // With 20 items, focusing index 18 or 19 fetches the next chunk. The following rail is
        // requested on every focus, and the guards in requestRailItems make repeat calls do
        // nothing.
        if (itemIndex >= rail.items.size - 2 && rail.hasMore) loadMoreRailItems(railIndex)
        requestRailItems(railIndex + 1)
    }

    /** Fetches the chunk after the last loaded one of rail [railIndex] (its URL ends "_N.json"). */
    fun loadMoreRailItems(railIndex: Int) {
        val rail = _rails.value.getOrNull(railIndex) ?: return
        if (!rail.isLoaded || !rail.hasMore) return
        // Example: a total of 3 with a current chunk of 3 marks the rail exhausted. A total of 0
        // skips this check.
        if (rail.totalChunks in 1..rail.currentChunk) {
            markRailExhausted(railIndex)
            return
        }
        // Set.add returns false when a fetch for this rail is already pending.
        if (!pendingRailChunks.add(railIndex)) return
        val nextChunk = rail.currentChunk + 1
        // The trailing number is swapped for the next one. With a current chunk of 2,
        // "rail_1.json" becomes "rail_3.json".
        val url = Regex("_\\d+\\.json$").replace(rail.chunk1Url, "_$nextChunk.json")
        viewModelScope.launch {
            try {
                contentRepository.getVodRailItemsByUrl(url).onSuccess { chunk ->
                    val items = chunk.itemList()
                    if (items.isEmpty()) {
                        markRailExhausted(railIndex)
                    } else {
                        // If the server's numbers are unreadable, the expected next chunk and the
                        // rail's last known total are used.
                        val loaded = chunk.chunk.toIntOrNull() ?: nextChunk
                        val total = chunk.totalChunks.toIntOrNull() ?: rail.totalChunks
                        appendRailItems(railIndex, items.map { toSeriesItem(it) }, loaded < total, loaded, total)
                    }
                }.onFailure { e ->
                    Log.e("SeriesViewModel", "Error loading more for ${rail.categoryName}", e)
                }
            } catch (e: Exception) {
                Log.e("SeriesViewModel", "Error loading more for ${rail.categoryName}", e)
            } finally {
                // The pending mark is cleared on success, on failure and on cancellation, so the
                // rail can page again.
                pendingRailChunks.remove(railIndex)
            }
        }
    }

    /** Remembers the focused card, so coming back to the catalogue focuses it again. */
    fun saveFocus(categoryId: String, itemId: String, railIndex: Int, itemIndex: Int) {
        // The focus is stored under the "series" screen key, which savedFocus reads back.
        app.navigation2.FocusMemory.saveCategoryFocus(context, "series", categoryId, itemId, railIndex, itemIndex)
    }

    /** The card focused when the catalogue was left, or null. */
    fun savedFocus(): app.navigation2.GridFocusTarget? {
        val prefs = app.navigation2.FocusMemory.focusPrefs(context, "series")
        // Both ids must be present, or no target is returned. The two index values default to 0.
        val categoryId = prefs.getString("category_id", null) ?: return null
        val itemId = prefs.getString("item_id", null) ?: return null
        return app.navigation2.GridFocusTarget(prefs.getInt("column_index", 0), prefs.getInt("column_offset", 0), categoryId, itemId)
    }

    override fun onCleared() {
        // Closes the registration made at construction. Setting the field to null prevents a
        // second close through it.
        memoryCoordinator?.close()
        memoryCoordinator = null
    }
}
