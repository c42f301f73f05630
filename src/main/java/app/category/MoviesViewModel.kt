package app.category

import android.content.Context
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.catalog.BrowseMemoryRegistration
import app.catalog.BrowseMemoryCoordinator
import app.navigation2.FocusMemory
import app.navigation2.GridFocusTarget
import app.watched.WatchedManager
import com.drareza.data.model.HeroAdResponse
import com.drareza.data.repository.ContentRepository
import com.drareza.data.repository.HeroAdRepository
import com.drareza.data.repository.WatchProgressRepository
import favorites.FavoritesManager
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import ralravik.CatalogInvalidationBus

/**
 * The movies catalogue (route movies?categoryId=): the rails of the movies manifest, each loaded
 * chunk by chunk as it comes into view or as focus nears its end, the watch progress of the
 * movies, favourites and the remembered focus. Constructor as ServiceProvider slot 11 builds it;
 * the last argument is the browse-memory coordinator (the component's "browseMemoryCoordinator" slot
 * holds the BrowseMemoryCoordinator), which releases the rail items while the player runs.
 */
class MoviesViewModel(
    val context: Context,
    val contentRepository: ContentRepository,
    val watchProgressRepository: WatchProgressRepository,
    val favoritesManager: FavoritesManager,
    val watchedManager: WatchedManager,
    val heroAdRepository: HeroAdRepository,
    val catalogInvalidationBus: CatalogInvalidationBus,
    browseMemoryCoordinator: BrowseMemoryCoordinator,
) : ViewModel() {

    internal val _rails = MutableStateFlow<List<CategoryRail>>(emptyList())
    val rails: StateFlow<List<CategoryRail>> = _rails.asStateFlow()

    internal val _loadingState = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _loadingState.asStateFlow()

    internal val _heroAdState = MutableStateFlow(HeroAdResponse())
    val heroAdState: StateFlow<HeroAdResponse> = _heroAdState.asStateFlow()

    internal val _featuredMovieState = MutableStateFlow<HeroContentInfo?>(null)
    val featuredMovie: StateFlow<HeroContentInfo?> = _featuredMovieState.asStateFlow()

    /** Bumped after each favourite toggle, so favourite lookups are read again. */
    internal val _refreshCounter = MutableStateFlow(0)
    val refreshCounter: StateFlow<Int> = _refreshCounter.asStateFlow()

    /** Watch progress per movie id, from the watch history. */
    private val _progress = MutableStateFlow<Map<String, MovieRailProgress>>(emptyMap())
    val progress: StateFlow<Map<String, MovieRailProgress>> = _progress.asStateFlow()

    /** Rails whose first chunk was asked for. */
    val requestedRails: MutableSet<Int> = java.util.Collections.synchronizedSet(LinkedHashSet())

    /** Rails with a further chunk being fetched. */
    val railRequestsInFlight: MutableSet<Int> = java.util.Collections.synchronizedSet(HashSet())

    /** How many rails to load again after playback (see [restoreBrowseStateAfterPlayback]). */
    var pendingCount = 0
    var refreshJob: Job? = null
    var lastContentId: String? = null

    private var memoryRegistration: BrowseMemoryRegistration? = browseMemoryCoordinator.register(
        onRelease = { releaseHeavyBrowseState() },
        onRestore = { restoreBrowseStateAfterPlayback() },
    )

    init {
        viewModelScope.launch { loadRailManifestsCoroutine() }
        viewModelScope.launch { loadAdsCoroutine() }
        viewModelScope.launch { progressCollectCoroutine() }
        viewModelScope.launch { delayedStartCoroutine() }
    }

    /** Loads the first chunk of rail [index] once (a rail already asked for or loaded is skipped). */
    fun requestRail(index: Int) {
        val rail = _rails.value.getOrNull(index) ?: return
        if (rail.isLoaded || rail.chunk1Url.isBlank()) return
        if (!requestedRails.add(index)) return
        viewModelScope.launch { loadRailContentCoroutine(rail, index) }
    }

    /**
     * Focus reached item [itemIndex] of rail [railIndex]: near the end of a rail with more chunks
     * the next chunk is fetched, and the next rails are asked for.
     */
    fun onItemFocused(railIndex: Int, itemIndex: Int) {
        val rail = _rails.value.getOrNull(railIndex) ?: return
        if (itemIndex >= rail.items.size - 6) loadMore(railIndex)
        if (itemIndex >= rail.items.size - 3) {
            requestRail(railIndex + 1)
            requestRail(railIndex + 2)
        }
    }

    /** Fetches the chunk after the last loaded one of rail [railIndex] (its URL ends "_N.json"). */
    fun loadMore(railIndex: Int) {
        val rail = _rails.value.getOrNull(railIndex) ?: return
        if (!rail.isLoaded || !rail.hasMore) return
        if (rail.totalChunks in 1..rail.currentChunk) {
            resetRail(railIndex)
            return
        }
        if (!railRequestsInFlight.add(railIndex)) return
        val nextChunk = rail.currentChunk + 1
        val url = Regex("_\\d+\\.json$").replace(rail.chunk1Url, "_$nextChunk.json")
        viewModelScope.launch { loadMoreRailItemsCoroutine(url, rail, railIndex, nextChunk) }
    }

    /** First chunk of a rail arrived: its title and id come from the chunk. */
    internal fun updateRail(
        railIndex: Int,
        items: List<Any>,
        hasMore: Boolean,
        title: String,
        uuid: String,
        chunk: Int,
        totalChunks: Int,
    ) {
        val list = _rails.value.toMutableList()
        if (railIndex !in list.indices) return
        val rail = list[railIndex]
        list[railIndex] = rail.copy(
            categoryId = uuid.ifBlank { rail.categoryId },
            categoryName = title.ifBlank { rail.categoryName },
            items = items,
            currentChunk = chunk,
            totalChunks = totalChunks,
            isLoaded = true,
            hasMore = hasMore,
        )
        _rails.value = list
    }

    /** A further chunk arrived: its items go after the rail's items. */
    internal fun appendRailPage(railIndex: Int, moreItems: List<Any>, hasMoreChunks: Boolean, chunk: Int, totalChunks: Int) {
        val list = _rails.value.toMutableList()
        if (railIndex !in list.indices) return
        val rail = list[railIndex]
        list[railIndex] = rail.copy(
            items = rail.items + moreItems,
            currentChunk = chunk,
            totalChunks = totalChunks,
            hasMore = hasMoreChunks,
        )
        _rails.value = list
    }

    /** The rail has no further chunk. */
    internal fun resetRail(railIndex: Int) {
        val list = _rails.value.toMutableList()
        if (railIndex !in list.indices) return
        list[railIndex] = list[railIndex].copy(hasMore = false)
        _rails.value = list
    }

    /** Reads the movies' watch progress again. */
    suspend fun refreshProgress() {
        try {
            _progress.value = loadWatchHistoryCoroutine()
                .associate { it.contentId to MovieRailProgress(it.position, it.duration) }
        } catch (e: Exception) {
            Log.e("MoviesViewModel", "Failed to refresh movie progress", e)
        }
    }

    /** Loads the manifest again; rails whose URL changed are rebuilt, loaded rails load again. */
    suspend fun softRefreshRails() {
        try {
            val entries = contentRepository.loadVodRailManifestEntries("DVlVj6OS19", "movies_rails_manifest_soft")
            if (entries.isEmpty()) return
            val existing = _rails.value
            val changed = existing.size != entries.size || existing.indices.any { existing[it].chunk1Url != entries[it].chunk1Url }
            if (changed) {
                _rails.value = entries.mapIndexed { i, entry ->
                    val old = existing.getOrNull(i)
                    if (old != null && old.chunk1Url == entry.chunk1Url) old else CategoryRail(chunk1Url = entry.chunk1Url)
                }
            }
            val toLoad = requestedRails.toList().filter { it in _rails.value.indices }
            for (i in toLoad) loadRailContentCoroutine(_rails.value[i], i)
        } catch (e: Exception) {
            Log.e("MoviesViewModel", "soft refresh failed", e)
        }
    }

    /** The catalogue changed: the pending reload is replaced by a new one. */
    fun forceReload() {
        refreshJob?.cancel()
        refreshJob = viewModelScope.launch { reloadCoroutine() }
    }

    /** Remembers the focused card, so coming back to the catalogue focuses it again. */
    fun saveFocus(categoryId: String, itemId: String, railIndex: Int, itemIndex: Int) {
        FocusMemory.saveCategoryFocus(context, "movies", categoryId, itemId, railIndex, itemIndex)
    }

    /** The card focused when the catalogue was left, or null. */
    fun savedFocus(): GridFocusTarget? {
        val prefs = FocusMemory.focusPrefs(context, "movies")
        val categoryId = prefs.getString("category_id", null) ?: return null
        val itemId = prefs.getString("item_id", null) ?: return null
        return GridFocusTarget(prefs.getInt("column_index", 0), prefs.getInt("column_offset", 0), categoryId, itemId)
    }

    /** While the player runs, the rail items are dropped (the rails stay, empty and unloaded). */
    fun releaseHeavyBrowseState() {
        val rails = _rails.value
        val itemCount = rails.sumOf { it.items.size }
        pendingCount = minOf((requestedRails.maxOrNull() ?: 1) + 1, rails.size)
        requestedRails.clear()
        _rails.value = rails.map { it.copy(items = emptyList(), isLoaded = false, hasMore = true, currentChunk = 0) }
        _featuredMovieState.value = null
        Log.i("MoviesViewModel", "releaseHeavyBrowseState: cleared $itemCount rail items")
    }

    /** After playback the first rails (at least 2) load again. */
    fun restoreBrowseStateAfterPlayback() {
        val rails = _rails.value
        if (rails.isEmpty()) return
        val toReload = pendingCount.coerceAtLeast(2).coerceAtMost(rails.size)
        requestedRails.clear()
        for (i in 0 until toReload) requestRail(i)
        pendingCount = 0
    }

    override fun onCleared() {
        memoryRegistration?.close()
        memoryRegistration = null
    }
}

/** A debug event of the movies catalogue (logcat only). */
internal fun logd(event: String, fields: Map<String, String>) {
    Log.d("MoviesViewModel", "$event $fields")
}
