package app.adult

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.playback.AdultLocalContinueStore
import app.player.ui.VodCardProgress
import com.drareza.data.api.XAdultApiService
import com.drareza.data.model.LiveChannel
import com.drareza.data.model.XAdultHomeRail
import com.drareza.data.model.XAdultTag
import com.drareza.data.model.toLiveChannel
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import java.util.Locale

/**
 * State/logic for the adult surface. Two modes:
 *   • browse (default): the home rails + tag chips drive the grid
 *   • results: a chip tap or a search query replaces the grid with by-tag or
 *     search results.
 * The server epoch decides when the home rails are refreshed quietly.
 */
class AdultViewModel(
    private val xAdultApi: XAdultApiService,
    private val adultLocalContinueStore: AdultLocalContinueStore,
) : ViewModel() {

    data class SearchUiState(
        val query: String = "",
        val selectedTag: String? = null,
        /** True on first entry before any rails have loaded. */
        val isLoadingHome: Boolean = true,
        val isLoadingResults: Boolean = false,
        val error: String? = null,
        val tags: List<XAdultTag> = emptyList(),
        val homeRails: List<XAdultHomeRail> = emptyList(),
        /** Continue-watching cards built from the on-device store. */
        val lastPlayed: List<LiveChannel> = emptyList(),
        val resultTitles: List<LiveChannel> = emptyList(),
        val resultTotal: Int = 0,
        val resultLabel: String? = null,
    )

    private var epoch: String? = null
    private var homeJob: Job? = null
    private var refreshJob: Job? = null

    // ── On-device history → reactive continue rail ────────────────────────
    fun progressFor(streamId: String): Pair<Long?, Long?>? =
        adultLocalContinueStore.getItems().firstOrNull { it.id == streamId }
            ?.let { it.positionMs to it.durationMs }

    /**
     * Returns 0 when there is no stored entry, so playback starts from the beginning.
     */
    fun positionOf(streamId: String): Long =
        adultLocalContinueStore.getItems().firstOrNull { it.id == streamId }?.positionMs ?: 0L

    fun publishContinueRail() {
        val cards = adultLocalContinueStore.getItems().map { entry ->
            LiveChannel(
                name = entry.name,
                streamType = "xxx",
                streamId = entry.id,
                streamIcon = entry.imageUrl,
                isAdult = 1,
                isLive = false,
                rawIsLiveLog = "adult_vod_forced_false",
                durationSecs = (entry.durationMs / 1000L).toInt().takeIf { it > 0 },
            )
        }
        state.update { it.copy(lastPlayed = cards) }
    }

    private val state = MutableStateFlow(
        SearchUiState(
            tags = emptyList(),
            homeRails = emptyList(),
        ),
    )
    val uiState = state.asStateFlow()

    private var searchJob: Job? = null
    private var tagJob: Job? = null

    /**
     * This block must stay below the `state` declaration. Initializers run in source order, so
     * calling publishContinueRail earlier would touch `state` before it exists.
     */
    init {
        // Show the continue rail first, then load the home grid.
        publishContinueRail()
        ensureHomeLoaded()
    }

    /** Starts the home load unless one is already running. */
    fun ensureHomeLoaded() {
        if (homeJob?.isActive == true) return
        homeJob = viewModelScope.launch {
            // Never blank to a spinner once we have rails; only spin for the first-ever load.
            val firstLoad = state.value.homeRails.isEmpty()
            state.update { it.copy(isLoadingHome = firstLoad, error = null) }

            // A failed call or a blank epoch gives null. Null never matches, so the grid is
            // fetched again.
            val epochResp = xAdultApi.epoch().getOrNull()?.epoch?.takeIf { !it.isNullOrBlank() }
            // A stored epoch alone is not enough. If the rails are still empty, the grid loads
            // again even when the epoch matches.
            val cached = epochResp != null && epochResp == epoch && state.value.homeRails.isNotEmpty()
            if (cached) {
                // Server grid is unchanged.
                state.update { it.copy(isLoadingHome = false) }
                return@launch
            }
            // The epoch is stored before the home fetch. A failed fetch still leaves the rails
            // empty, so the next call retries.
            epoch = epochResp

            val homeRes = xAdultApi.home(tags = 12, perTag = 24)
            val tagsRes = xAdultApi.tags(limit = 40)
            // Home and tags are applied separately. Tags still appear when the home call fails,
            // and the reverse.
            homeRes.getOrNull()?.let { home ->
                epoch = home.epoch ?: epoch
                state.update {
                    it.copy(
                        homeRails = home.rails,
                        isLoadingHome = false,
                        error = null,
                    )
                }
            }
            homeRes.exceptionOrNull()?.let { e ->
                Log.e("AdultViewModel", "home failed", e)
                state.update { it.copy(isLoadingHome = false, error = e.message ?: "Home load failed") }
            }
            tagsRes.getOrNull()?.let { tags ->
                state.update { it.copy(tags = tags.tags) }
            }
        }
    }

    /**
     * Re-publishes the continue rail, then loads the home grid if it is still empty
     * or revalidates it quietly otherwise.
     */
    fun refresh() {
        publishContinueRail()
        if (state.value.homeRails.isEmpty()) {
            ensureHomeLoaded()
        } else {
            loadHomeQuietly()
        }
        // This re-publishes from a coroutine, but only when the previous one has finished.
        if (refreshJob?.isActive != true) {
            refreshJob = viewModelScope.launch { publishContinueRail() }
        }
    }

    /** Re-fetch the grid in the background. Keeps current content; swaps only on epoch advance. */
    fun loadHomeQuietly() {
        // Shares homeJob with ensureHomeLoaded, so a full load and a quiet refresh never run
        // together.
        if (homeJob?.isActive == true) return
        homeJob = viewModelScope.launch {
            // A missing or blank epoch ends the refresh and keeps the current grid.
            val epochResp = xAdultApi.epoch().getOrNull()?.epoch?.takeIf { !it.isNullOrBlank() } ?: return@launch
            if (epochResp == epoch) return@launch
            val homeRes = xAdultApi.home(tags = 12, perTag = 24)
            val tagsRes = xAdultApi.tags(limit = 40)
            // Only replace on success; a failed fetch keeps the current grid.
            homeRes.getOrNull()?.let { home ->
                epoch = home.epoch ?: epochResp
                state.update { cur ->
                    val sig = { rails: List<XAdultHomeRail> -> rails.map { it.tag to it.titles.map { t -> t.id } } }
                    if (sig(cur.homeRails) != sig(home.rails)) {
                        cur.copy(homeRails = home.rails, isLoadingHome = false, error = null)
                    } else cur
                }
            }
            homeRes.exceptionOrNull()?.let { Log.w("AdultViewModel", "quiet home refresh failed", it) }
            tagsRes.getOrNull()?.let { tags ->
                state.update { cur ->
                    if (cur.tags.map { it.tag } != tags.tags.map { it.tag }) cur.copy(tags = tags.tags) else cur
                }
            }
        }
    }

    // ── Tag chip: browse = replace grid ──────────────────────────────────
    fun selectTag(tag: String) {
        // Example: " Foo " becomes "foo". A blank tag is ignored.
        val t = tag.trim().lowercase(Locale.ROOT)
        if (t.isEmpty()) return
        // Cancels a pending debounced search so it can't overwrite these tag results.
        searchJob?.cancel()
        state.update { it.copy(query = "", selectedTag = t, resultLabel = t) }
        tagJob?.cancel()
        tagJob = viewModelScope.launch {
            state.update { it.copy(isLoadingResults = true, error = null) }
            val resp = xAdultApi.byTag(tag = t, limit = 72).getOrElse { e ->
                Log.e("AdultViewModel", "by-tag failed", e)
                state.update {
                    it.copy(
                        isLoadingResults = false,
                        error = e.message ?: "Tag load failed",
                    )
                }
                return@launch
            }
            state.update {
                it.copy(
                    isLoadingResults = false,
                    resultTitles = resp.titles.map { t -> t.toLiveChannel() },
                    resultTotal = resp.total,
                    resultLabel = t,
                )
            }
        }
    }

    // ── Search bar: debounced ────────────────────────────────────────────
    fun search(query: String) {
        // Clearing selectedTag leaves tag mode as soon as typing starts.
        state.update { it.copy(query = query, selectedTag = null) }
        searchJob?.cancel()
        // An empty query cancels in-flight results and returns to browse, because resultLabel
        // becomes null.
        if (query.isBlank()) {
            tagJob?.cancel()
            state.update {
                it.copy(isLoadingResults = false, resultTitles = emptyList(), resultTotal = 0, resultLabel = null)
            }
            return
        }
        searchJob = viewModelScope.launch {
            // Each keystroke cancels the previous searchJob. Only a query left unchanged for 350
            // ms is sent.
            delay(SEARCH_DEBOUNCE_MS)
            val term = query.trim()
            tagJob?.cancel()
            // Launched as tagJob so selectTag or a blank query can cancel it. A search and a tag
            // load never run at once.
            tagJob = viewModelScope.launch {
                state.update { it.copy(isLoadingResults = true, error = null, resultLabel = "\"$term\"") }
                val resp = xAdultApi.search(query = term, limit = 72).getOrElse { e ->
                    Log.e("AdultViewModel", "search failed", e)
                    state.update {
                        it.copy(
                            isLoadingResults = false,
                            error = e.message ?: "Search failed",
                        )
                    }
                    return@launch
                }
                state.update {
                    it.copy(
                        isLoadingResults = false,
                        resultTitles = resp.titles.map { t -> t.toLiveChannel() },
                        resultTotal = resp.total,
                    )
                }
            }
            // Keep the debounce job active until the search finishes.
            tagJob?.join()
        }
    }

    /**
     * Progress of a title from the on-device continue store, for the card's resume bar
     * (CacheEntryLookup): null without a stored position; without a stored duration the card's
     * own length ([durationSecs]) stands in.
     */
    fun progressFor(streamId: String, durationSecs: Int?): VodCardProgress? =
        CacheEntryLookup(this, 0)(streamId, durationSecs) as VodCardProgress?

    /** The stored resume position of a title (0 = from the start). */
    fun resumePositionMs(streamId: String): Long = positionOf(streamId)

    fun setQuery(query: String) = search(query)

    fun clearQuery() = search("")

    /** Leaves tag mode: the tag results are dropped and the home grid shows again. */
    fun clearTagFilter() {
        tagJob?.cancel()
        state.update {
            it.copy(selectedTag = null, isLoadingResults = false, resultTitles = emptyList(), resultTotal = 0, resultLabel = null)
        }
    }

    private companion object {
        const val SEARCH_DEBOUNCE_MS = 350L
    }
}
