/*
 * Holds the state of a 24/7 channels screen: a list of category rails, the channels loaded for
 * each category, the selected rail and a hero ad. loadRails builds one empty rail per category and
 * selects the first, and observeSelectedRail then fetches the first chunk for whichever rail is
 * selected. Loaded and in-flight categories are tracked in two sets so that each category's chunk
 * is fetched at most once until a trim or reload clears them. Catalog invalidations and refresh
 * both rebuild the rails through reloadRails, and trimHeavyState drops the rails, the channels and
 * the selection.
 */
package app.streams

import app.catalog.BrowseMemoryRegistration
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.drareza.crash.StreamErrorReporter
import com.drareza.data.model.HeroAdResponse
import com.drareza.data.model.LiveChannel
import com.drareza.data.model.MappedCategory
import com.drareza.data.repository.ActivityTracker
import com.drareza.data.repository.ContentRepository
import com.drareza.data.repository.CredentialsManager
import com.drareza.data.repository.HeroAdRepository
import app.epg.CategoryCache
import app.epg.ChannelCache
import favorites.ChannelWatchHistory
import favorites.FavoritesManager
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import app.catalog.BrowseMemoryCoordinator
import ralravik.CatalogInvalidationBus
import ralravik.LiveTvCatalogResolver
import org.json.JSONObject

class Streams247ViewModel(
    private val contentRepository: ContentRepository,
    categoryCache: CategoryCache,
    channelCache: ChannelCache,
    favoritesManager: FavoritesManager,
    private val channelWatchHistoryManager: ChannelWatchHistory,
    liveTvCatalogResolver: LiveTvCatalogResolver,
    credentialsManager: CredentialsManager,
    activityTracker: ActivityTracker,
    private val streamErrorReporter: StreamErrorReporter,
    private val heroAdRepository: HeroAdRepository,
    private val catalogInvalidationBus: CatalogInvalidationBus,
    browseMemoryCoordinator: BrowseMemoryCoordinator,
) : ViewModel() {
    companion object {
        private const val TAG = "Streams247ViewModel"
    }

    /**
     * Makes chunk fetches for different categories run one after another, even when several
     * selections start loads close together.
     */
    private val loadMutex = Mutex()
    private val _rails = MutableStateFlow<List<Rail247>>(emptyList())
    val rails: StateFlow<List<Rail247>> = _rails.asStateFlow()
    private val _channelsByCategory = MutableStateFlow<Map<String, List<LiveChannel>>>(emptyMap())
    val channelsByCategory: StateFlow<Map<String, List<LiveChannel>>> = _channelsByCategory.asStateFlow()
    /**
     * Set only by loadRails, to the same empty rails that _rails starts from; chunk results later
     * update _rails but not this list.
     */
    private val _railLoadState = MutableStateFlow<List<Rail247>>(emptyList())
    val railLoadState: StateFlow<List<Rail247>> = _railLoadState.asStateFlow()
    private val _isActive = MutableStateFlow(true)
    val isActive: StateFlow<Boolean> = _isActive.asStateFlow()
    val selectedRail = MutableStateFlow<Rail247?>(null)
    val heroAd = MutableStateFlow(HeroAdResponse())
    val heroAdItems = heroAd.map { it.ads.orEmpty() }
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())
    /**
     * Converts the ad's interval from seconds to milliseconds: 5 seconds gives 5000. The value is
     * 7000 until the first mapped value arrives.
     */
    val heroAdRotationMs = heroAd.map { it.rotationIntervalSec * 1000L }
        .stateIn(viewModelScope, SharingStarted.Eagerly, 7000L)

    /**
     * Set to false while the category map is being rebuilt, so that ensureRailLoaded stops early
     * instead of looking up a map that is empty or incomplete.
     */
    private var categoryMapReady = false
    private var categoriesById: Map<String, MappedCategory> = emptyMap()
    private var pendingRequest: Job? = null
    private var pendingLoads = 0
    private var emptyRails: List<Rail247> = emptyList()
    private var activeRailLoads = 0

    private val loadingCategoryIds = linkedSetOf<String>()
    private val loadedCategoryIds = linkedSetOf<String>()

    /**
     * Passes trimHeavyState as the trim callback and ensureActiveDataLoaded as the reload
     * callback; onCleared disposes this registration.
     */
    private var job: BrowseMemoryRegistration? = browseMemoryCoordinator.register(::trimHeavyState) { ensureActiveDataLoaded() }

    init {
        viewModelScope.launch { observeCatalogInvalidation() }
        viewModelScope.launch { observeSelectedRail() }
        viewModelScope.launch { observeHeroAd() }
    }

    /**
     * Loads the first chunk of the rail at [index] once; loads run one at a time under [loadMutex].
     */
    private suspend fun ensureRailLoaded(index: Int) {
        val rail = _rails.value.getOrNull(index) ?: return
        val categoryId = rail.categoryId
        // Both sets are checked before the mutex is taken, so a second selection of a rail that is
        // loading or loaded returns at once instead of waiting in line.
        if (loadedCategoryIds.contains(categoryId) || loadingCategoryIds.contains(categoryId)) return
        // This return happens before the category is added to loadingCategoryIds, so a later
        // selection can still load it once the map is ready.
        if (!categoryMapReady) return
        val category = categoriesById[categoryId] ?: return
        // The finally block removes this entry on success, failure or cancellation, so a load that
        // did not finish can be tried again.
        loadingCategoryIds.add(categoryId)

        try {
            loadMutex.withLock {
                val chunk = contentRepository.getV2ChannelChunk(category.chunkBaseUrl, categoryId, 1)
                chunk.onFailure { throwable ->
                    streamErrorReporter.reportCatalogLoadFailed(
                        "247_channels",
                        "chunk_1",
                        throwable.message,
                        mapOf("category_id" to categoryId, "chunk" to 1),
                    )
                }
                val chunkResponse = chunk.getOrNull()
                // Is -1 when there is no response, so the log can tell a failed fetch apart from a
                // chunk with zero channels.
                val rawCount = chunkResponse?.channels?.size ?: -1
                if (chunkResponse == null) {
                    // region agent log
                    val data = mapOf(
                        "railIndex" to index,
                        "name" to rail.name,
                        "categoryId" to categoryId,
                        "rawCount" to rawCount,
                    )
                    val entry = JSONObject()
                    entry.put("sessionId", "8479b6")
                    entry.put("hypothesisId", "C")
                    entry.put("location", "Streams247VM.ensureRailLoaded")
                    entry.put("message", "empty_or_fail")
                    entry.put("timestamp", System.currentTimeMillis())
                    entry.put("data", JSONObject(data))
                    Log.i("DBG_8479b6", entry.toString())
                    // endregion
                    return@withLock
                }
                // Duplicates are removed by streamId before the repository filter runs: a chunk of
                // 12 channels with 2 repeated stream ids reaches the filter as 10.
                val filtered = contentRepository.filterContentFaultLiveChannels(
                    chunkResponse.channels.distinctBy { it.streamId },
                )
                // region agent log
                val data = mapOf(
                    "railIndex" to index,
                    "name" to rail.name,
                    "categoryId" to categoryId,
                    "rawCount" to rawCount,
                    "filteredCount" to filtered.size,
                )
                val entry = JSONObject()
                entry.put("sessionId", "8479b6")
                entry.put("hypothesisId", "C")
                entry.put("location", "Streams247VM.ensureRailLoaded")
                entry.put("message", "chunk_result")
                entry.put("timestamp", System.currentTimeMillis())
                entry.put("data", JSONObject(data))
                Log.i("DBG_8479b6", entry.toString())
                // endregion
                val updatedRails = _rails.value.toMutableList()
                // The rail list can be trimmed or rebuilt while the fetch is suspended, so the
                // rail is found again by its category. A category no longer listed is skipped.
                val railIndex = updatedRails.indexOfFirst { it.categoryId == categoryId }
                if (railIndex < 0) return@withLock
                // currentChunk becomes 1 only when at least one channel survives the filtering,
                // otherwise 0; totalChunks comes straight from the response.
                updatedRails[railIndex] = updatedRails[railIndex].copy(
                    currentChunk = if (filtered.isNotEmpty()) 1 else 0,
                    totalChunks = chunkResponse.totalChunks,
                )
                _rails.value = updatedRails
                _channelsByCategory.update { current ->
                    current + (categoryId to filtered)
                }
                // Only a chunk that was stored is marked as loaded; the early returns above leave
                // the category unmarked, so it can be loaded again.
                loadedCategoryIds += categoryId
            }
        } catch (e: Exception) {
            Log.e(TAG, "Failed to load 24/7 rail $categoryId", e)
        } finally {
            loadingCategoryIds.remove(categoryId)
        }
    }

    /**
     * The loaded and loading sets and pendingRequest are cleared along with the rails, so the next
     * ensureActiveDataLoaded call starts a full reload.
     */
    private fun trimHeavyState() {
        pendingRequest?.cancel()
        pendingRequest = null
        activeRailLoads = 0
        loadingCategoryIds.clear()
        loadedCategoryIds.clear()
        _rails.value = emptyList()
        _channelsByCategory.value = emptyMap()
        selectedRail.value = null
    }

    private fun ensureActiveDataLoaded() {
        // Parsed as (categoryMapReady && rails not empty) || pendingRequest != null, so any
        // request still held in pendingRequest also stops the reload. pendingRequest is cleared
        // only by trimHeavyState.
        if (categoryMapReady && _rails.value.isNotEmpty() || pendingRequest != null) return
        reloadRails()
    }

    private fun reloadRails() {
        // Cancels the previous loadRails first, so that an older category list cannot overwrite
        // the rails built by a newer one.
        pendingRequest?.cancel()
        pendingRequest = viewModelScope.launch { loadRails() }
    }

    fun refresh() {
        viewModelScope.launch { reloadRails() }
    }

    override fun onCleared() {
        // Disposes the registration, so the trim and reload callbacks are not kept after the view
        // model is cleared.
        job?.dispose()
        job = null
        _rails.value = emptyList()
        _channelsByCategory.value = emptyMap()
    }

    private suspend fun observeCatalogInvalidation() {
        // Each new generation clears the category map and reopens the screen as active before
        // reloading, so rail loads stop until the new map is ready.
        catalogInvalidationBus.generation.collect {
            categoryMapReady = false
            categoriesById = emptyMap()
            emptyRails = emptyList()
            _isActive.value = true
            reloadRails()
        }
    }

    private suspend fun loadRails() {
        categoryMapReady = false
        categoriesById = emptyMap()
        activeRailLoads = 0
        emptyRails = emptyList()

        // A failed category fetch is treated as an empty list; this leaves no rails, no selected
        // rail, and isActive set to false.
        val categoryList: List<MappedCategory> = contentRepository.getFlatCategories().getOrDefault(emptyList())
        categoriesById = categoryList.associateBy { it.categoryId }
        categoryMapReady = true

        val initialRails = categoryList.map { category ->
            Rail247(
                categoryId = category.categoryId,
                name = category.categoryName,
                channels = emptyList(),
                totalChunks = 0,
                currentChunk = 0,
            )
        }

        _rails.value = initialRails
        _channelsByCategory.value = emptyMap()
        loadedCategoryIds.clear()
        _railLoadState.value = initialRails
        // Selecting the first rail here starts its chunk load through observeSelectedRail.
        selectedRail.value = initialRails.firstOrNull()
        _isActive.value = initialRails.isNotEmpty()
    }

    private suspend fun observeSelectedRail() {
        // collectLatest cancels the load for the previous selection whenever the selection
        // changes, and a null selection matches no rail.
        selectedRail.collectLatest { rail ->
            val index = _rails.value.indexOfFirst { it.categoryId == rail?.categoryId }
            if (index >= 0) ensureRailLoaded(index)
        }
    }

    private suspend fun observeHeroAd() {
        // The hero ad of the 24/7 screen (one locally built ad; nothing is fetched).
        heroAd.value = heroAdRepository.getAdsForScreen("streams_247")
    }
}
