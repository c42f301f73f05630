/*
 * Runs a catalog search and exposes the results as one StateFlow per section (movies, series,
 * live, events, 24/7, team channels, people), each with its own loading flag. A query starts
 * performSearch. It empties every section, calls the search service once, then sorts and maps each
 * returned list. Live and 24/7 rows are then filled with now/next EPG, and a re-fetch is armed for
 * the next programme change. A shared generation counter lets each asynchronous step drop its
 * output once a newer search has started, while watch-progress maps, favorite lookups and
 * team-channel playback hang off the same model.
 */
package app.catalog2

import android.content.Context
import android.util.Log
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.catalog.ContentIds
import app.player.ui.VodCardProgress
import app.epg.EpgNowNextFetcher
import app.epg.NowNext as NowNextInfo
import app.epg.NowNextBatchTask
import app.watched.MediaType
import app.watched.WatchedManager
import com.drareza.data.model.LiveChannel
import com.drareza.data.model.SearchApiLiveChannel
import com.drareza.data.model.SearchApiMovie
import com.drareza.data.model.SearchApiPerson
import com.drareza.data.model.SearchApiSeries
import com.drareza.data.model.SeriesItem
import com.drareza.data.model.VodMovie
import com.drareza.data.repository.ContentRepository
import com.drareza.data.repository.CredentialsManager
import com.drareza.data.repository.WatchProgressRepository
import favorites.ContentType
import favorites.FavoritesManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

class SearchViewModel(
    internal val contentRepository: ContentRepository,
    internal val watchProgressRepository: WatchProgressRepository,
    internal val favoritesManager: FavoritesManager,
    internal val watchedManager: WatchedManager,
    val credentialsManager: CredentialsManager,
    private val epgNowNextFetcher: EpgNowNextFetcher,
    @Suppress("unused") private val appContext: Context
) : ViewModel() {

    /**
     * Counter with no meaning of its own: the init block bumps it on each favorites emission, and
     * isFavorite reads it so Compose readers re-run.
     */
    internal val epgVersion = mutableStateOf(0)
    private val _query = MutableStateFlow("")
    val query: StateFlow<String> = _query.asStateFlow()

    private val _liveChannels = MutableStateFlow<List<LiveChannel>>(emptyList())
    val liveChannels: StateFlow<List<LiveChannel>> = _liveChannels.asStateFlow()
    private val _eventChannels = MutableStateFlow<List<LiveChannel>>(emptyList())
    val eventChannels: StateFlow<List<LiveChannel>> = _eventChannels.asStateFlow()
    private val _movies = MutableStateFlow<List<VodMovie>>(emptyList())
    val movies: StateFlow<List<VodMovie>> = _movies.asStateFlow()
    private val _series = MutableStateFlow<List<SeriesItem>>(emptyList())
    val series: StateFlow<List<SeriesItem>> = _series.asStateFlow()
    private val _channels247 = MutableStateFlow<List<LiveChannel>>(emptyList())
    val channels247: StateFlow<List<LiveChannel>> = _channels247.asStateFlow()
    private val _teamChannels = MutableStateFlow<List<LiveChannel>>(emptyList())
    val teamChannels: StateFlow<List<LiveChannel>> = _teamChannels.asStateFlow()
    private val _people = MutableStateFlow<List<SearchApiPerson>>(emptyList())
    val people: StateFlow<List<SearchApiPerson>> = _people.asStateFlow()

    private val _moviesLoading = MutableStateFlow(false)
    val moviesLoading: StateFlow<Boolean> = _moviesLoading.asStateFlow()
    private val _seriesLoading = MutableStateFlow(false)
    val seriesLoading: StateFlow<Boolean> = _seriesLoading.asStateFlow()
    private val _liveLoading = MutableStateFlow(false)
    val liveLoading: StateFlow<Boolean> = _liveLoading.asStateFlow()
    private val _eventsLoading = MutableStateFlow(false)
    val eventsLoading: StateFlow<Boolean> = _eventsLoading.asStateFlow()
    private val _channels247Loading = MutableStateFlow(false)
    val channels247Loading: StateFlow<Boolean> = _channels247Loading.asStateFlow()
    private val _teamLoading = MutableStateFlow(false)
    val teamLoading: StateFlow<Boolean> = _teamLoading.asStateFlow()
    private val _peopleLoading = MutableStateFlow(false)
    val peopleLoading: StateFlow<Boolean> = _peopleLoading.asStateFlow()
    internal val _searchError = MutableStateFlow<String?>(null)
    val searchError: StateFlow<String?> = _searchError.asStateFlow()
    private val _epgLoading = MutableStateFlow(false)
    val epgLoading: StateFlow<Boolean> = _epgLoading.asStateFlow()

    /**
     * Progress keyed by content id and, for the same entry, by tmdbId; built by
     * refreshVodProgress, leaving out entries with neither position nor duration.
     */
    private val _vodProgress = MutableStateFlow<Map<String, VodCardProgress>>(emptyMap())
    val vodProgress: StateFlow<Map<String, VodCardProgress>> = _vodProgress.asStateFlow()
    /**
     * Progress keyed per series: the episode key's series uid, else seriesId, else tmdbId, holding
     * the first history entry seen for each key.
     */
    private val _vodProgressByKey = MutableStateFlow<Map<String, VodCardProgress>>(emptyMap())
    val vodProgressByKey: StateFlow<Map<String, VodCardProgress>> = _vodProgressByKey.asStateFlow()

    /**
     * Ids of watched entries whose type is LIVE, collected eagerly from construction on; empty
     * until watchedFlow first emits.
     */
    val favoriteLiveChannels: StateFlow<Set<String>> =
        watchedManager.watchedFlow
            .map { watched -> watched.filter { it.type == MediaType.LIVE }.map { it.id }.toSet() }
            .stateIn(viewModelScope, SharingStarted.Eagerly, emptySet())

    /**
     * Derived by the same mapping as favoriteLiveChannels, from the same LIVE watched entries.
     */
    val recentLiveChannels: StateFlow<Set<String>> =
        watchedManager.watchedFlow
            .map { watched -> watched.filter { it.type == MediaType.LIVE }.map { it.id }.toSet() }
            .stateIn(viewModelScope, SharingStarted.Eagerly, emptySet())

    /**
     * Bumped once per performSearch; each later step compares its captured value with this one to
     * tell whether a newer search has started since.
     */
    private val searchGeneration = AtomicInteger(0)
    /**
     * Trimmed stream id to now/next URL, filled by hydrateEpg and kept across searches, so a
     * channel seen once keeps its URL even when a later result lacks it.
     */
    private val epgUrlCache = ConcurrentHashMap<String, String>()
    /**
     * searchJob runs performSearch, resultsJob the first EPG hydration, progressRefreshJob the
     * delayed re-hydration; each is cancelled before being replaced.
     */
    private var searchJob: Job? = null
    private var resultsJob: Job? = null
    private var progressRefreshJob: Job? = null

    init {
        // Both collectors run in viewModelScope, so they are cancelled together with the model.
        viewModelScope.launch { ProgressCollector(this@SearchViewModel).run() }
        viewModelScope.launch {
            favoritesManager.favorites.collect { epgVersion.value = epgVersion.value + 1 }
        }
    }

    /**
     * A trimmed query of two or more characters searches at once, cancelling any search in flight,
     * and an empty one clears everything. A single character only updates the text, so "a" keeps
     * the old results while "ab" searches.
     */
    fun updateQuery(query: String) {
        _query.value = query

        val clean = query.trim()
        if (clean.length >= 2) {
            searchJob?.cancel()
            searchJob = viewModelScope.launch {
                performSearch(clean)
            }
        } else if (clean.isEmpty()) {
            clearSearch()
        }
    }

    /**
     * Unlike updateQuery, any non-blank query is searched here, so a one-character query can be
     * submitted explicitly.
     */
    fun submitQuery() {
        val clean = _query.value.trim()
        if (clean.isBlank()) {
            clearSearch()
            return
        }
        searchJob?.cancel()
        searchJob = viewModelScope.launch {
            performSearch(clean)
        }
    }

    private suspend fun performSearch(clean: String) {
        // Search A gets generation 1; if search B starts before A's response arrives, B gets 2,
        // and A's results, error and final flag resets are all dropped.
        val generation = searchGeneration.incrementAndGet()
        // Raised now and lowered either at the end of this function or, once hydration starts, by
        // the hydration job.
        _epgLoading.value = true
        progressRefreshJob?.cancel()
        progressRefreshJob = null
        // Sections are emptied and every loading flag raised before the request, so rows from the
        // previous query never sit under the new one.
        _liveChannels.value = emptyList()
        _eventChannels.value = emptyList()
        _movies.value = emptyList()
        _series.value = emptyList()
        _channels247.value = emptyList()
        _teamChannels.value = emptyList()
        _people.value = emptyList()
        _searchError.value = null
        _moviesLoading.value = true
        _seriesLoading.value = true
        _liveLoading.value = true
        _eventsLoading.value = true
        _channels247Loading.value = true
        _teamLoading.value = true
        _peopleLoading.value = true

        Log.i(TAG, "Search request gen=$generation q=$clean limit=$SEARCH_LIMIT")
        // Set when the hydration job launches; it tells the final block not to clear epgLoading,
        // which that job clears itself.
        var hydrating = false

        // One request returns every section; onSuccess or onFailure runs in this coroutine before
        // the final block below.
        contentRepository.v10SearchApiService.search(clean, SEARCH_LIMIT)
            .onSuccess { response ->
                if (generation != searchGeneration.get()) {
                    Log.i(TAG, "Stale search ignored gen=$generation current=${searchGeneration.get()} q=$clean")
                    return@onSuccess
                }

                // The generation can still match while the visible text has moved on, for example
                // after one more character that started no new search; then nothing is applied.
                if (_query.value.trim() == clean) {
                    // Each section is sorted by title or name before mapping; a section missing
                    // from the response becomes an empty list.
                    val movies = response.results.movies?.sortedWith(
                        compareBy<SearchApiMovie> { it.title }
                    ) ?: emptyList()
                    val movieItems = movies.map { it.toVodMovie() }
                    val seriesItems = response.results.series?.sortedWith(
                        compareBy<SearchApiSeries> { it.title }
                    )?.map { it.toSeriesItem() } ?: emptyList()
                    val live = response.results.live?.sortedWith(
                        compareBy<SearchApiLiveChannel> { it.name }
                    )?.map { it.toLiveChannel() } ?: emptyList()
                    val events = response.results.events?.sortedWith(
                        compareBy<SearchApiLiveChannel> { it.name }
                    )?.map { it.toLiveChannel() }?.let { mapped ->
                        if (mapped.isEmpty()) return@let mapped
                        val now = System.currentTimeMillis() / 1000
                        // Events on air right now come first, the rest follow
                        val upcoming = mapped.filter { !isEventLive(it, now) }
                            .sortedWith(compareBy<LiveChannel> { it.eventStartEpoch })
                        mapped.filter { isEventLive(it, now) }
                            .sortedWith(compareBy<LiveChannel> { it.eventStopEpoch }) + upcoming
                    } ?: emptyList()
                    val channels247 = response.results.channels247?.sortedWith(
                        compareBy<SearchApiLiveChannel> { it.name }
                    )?.map { it.toLiveChannel() } ?: emptyList()
                    val teamChannels = response.results.teamChannels?.sortedWith(
                        compareBy<SearchApiLiveChannel> { it.name }
                    )?.map { it.toLiveChannel() } ?: emptyList()
                    val personResults = response.results.people?.sortedWith(
                        compareBy<SearchApiPerson> { it.name }
                    ) ?: emptyList()

                    // Results paint immediately; live rows are hydrated with now/next EPG afterwards.
                    _movies.value = movieItems
                    _series.value = seriesItems
                    _liveChannels.value = live
                    _eventChannels.value = events
                    _channels247.value = channels247
                    _teamChannels.value = teamChannels
                    _people.value = personResults

                    Log.i(
                        TAG,
                        "Search applied gen=$generation api_q=${response.query} movies=${movieItems.size} live=${live.size} liveDirectPlay=${live.count { !it.directSource.isNullOrBlank() }} events=${events.size} eventsDirectPlay=${events.count { !it.directSource.isNullOrBlank() }} 247=${channels247.size} teams=${teamChannels.size} top=${movies.take(4).joinToString { "${it.title}:${it.id}:${it.confidence ?: 0}" }}"
                    )
                    // A previous hydration job is cancelled so only this generation's EPG lands;
                    // the new job clears epgLoading only while its search is still current.
                    resultsJob?.cancel()
                    hydrating = true
                    resultsJob = viewModelScope.launch {
                        hydrateEpg(generation, live, channels247)
                        if (generation == searchGeneration.get()) _epgLoading.value = false
                    }
                } else {
                    // Results are dropped, yet the loading flags below still clear, leaving the
                    // sections empty.
                    Log.w(TAG, "Stale query ignored requested=$clean current=${_query.value.trim()}")
                }
            }
            .onFailure { error ->
                if (generation == searchGeneration.get()) {
                    Log.e(
                        TAG,
                        "Search API FAILED gen=$generation: ${error.javaClass.simpleName}: ${error.message}"
                    )
                    _searchError.value = "Search failed. Please try again."
                }
            }
        // A newer search owns the loading flags now, so a stale run leaves them untouched.
        if (generation != searchGeneration.get()) return
        if (!hydrating) _epgLoading.value = false
        _moviesLoading.value = false
        _seriesLoading.value = false
        _liveLoading.value = false
        _eventsLoading.value = false
        _channels247Loading.value = false
        _teamLoading.value = false
        _peopleLoading.value = false
    }

    private suspend fun hydrateEpg(
        generation: Int,
        liveChannels: List<LiveChannel>,
        epgChannels247: List<LiveChannel>
    ) {
        // With nothing to hydrate, no refresh is scheduled; the launching job still clears
        // epgLoading.
        if (liveChannels.isEmpty() && epgChannels247.isEmpty()) return
        try {
            val allChannels = epgChannels247 + liveChannels
            // Remember each channel's now/next URL under its normalized stream id
            for (channel in allChannels) {
                val streamId = channel.streamId.trim()
                if (streamId.isEmpty()) continue
                // Channels without a URL are skipped, so a URL cached by an earlier search stays
                // in place.
                if (channel.epgNnUrl.isNullOrBlank()) continue
                val key = streamId.trim()
                if (key.isEmpty()) continue
                epgUrlCache[key] = channel.epgNnUrl?.trim()?.takeIf { it.isNotEmpty() } ?: ""
            }
            // Only ids with a cached non-empty URL reach the batch task, and an id present in both
            // the 24/7 and live lists is fetched once.
            val streamIds = allChannels.map { it.streamId.trim() }.filter { it.isNotEmpty() }.distinct()
            val nnUrls = streamIds.associateWith { streamId ->
                epgUrlCache[streamId.trim()]?.takeIf { it.isNotEmpty() }
            }
            // The batch fetch runs on the IO dispatcher; attachEpgToChannels reads its result by
            // stream id.
            val result = withContext(Dispatchers.IO) {
                NowNextBatchTask(nnUrls.mapNotNull { (id, url) -> url?.let { id to it } }.toMap(), epgNowNextFetcher).fetch()
            }
            // A newer search may have started during the fetch; its sections must not be
            // overwritten with these channels.
            if (generation != searchGeneration.get()) return

            if (liveChannels.isNotEmpty()) {
                _liveChannels.value = attachEpgToChannels(result, liveChannels)
            }
            if (epgChannels247.isNotEmpty()) {
                _channels247.value = attachEpgToChannels(result, epgChannels247)
            }
            Log.i(
                TAG,
                "Search EPG hydrate gen=$generation live=${liveChannels.size} 247=${epgChannels247.size} nnUrls=${nnUrls.values.count { !it.isNullOrBlank() }}"
            )
            // Each successful hydration arms the next one, so the EPG keeps refreshing at each
            // programme change while this search stays current.
            scheduleEpgRefresh(generation)
        } catch (error: Exception) {
            Log.w(TAG, "Search EPG hydrate failed gen=$generation", error)
        }
    }

    private fun attachEpgToChannels(
        results: Map<String, NowNextInfo?>,
        channelList: List<LiveChannel>
    ): List<LiveChannel> {
        // Each channel is copied with its EPG fields replaced; a channel without a result gets
        // them set to null, clearing older values. The lookup tries the trimmed id first, then the
        // raw one.
        return channelList.map { channel ->
            val normalizedId = channel.streamId.trim()
            val nowNext = results[normalizedId] ?: results[channel.streamId]
            val cachedNowNextUrl = epgUrlCache[normalizedId]?.takeIf { it.isNotEmpty() }
            channel.copy(
                epgNnUrl = cachedNowNextUrl ?: channel.epgNnUrl,
                epgNow = nowNext?.nowTitle,
                epgNext = nowNext?.nextTitle,
                epgNowStartEpoch = nowNext?.nowStartEpoch,
                epgNextStartEpoch = nowNext?.nextStartEpoch,
                epgNowStopEpoch = nowNext?.nowStopEpoch
            )
        }
    }

    /**
     * Arms one delayed re-hydration at the earliest future "next" start among the current 24/7 and
     * live rows; with no future start, nothing is armed.
     */
    fun scheduleEpgRefresh(generation: Int) {
        progressRefreshJob?.cancel()
        progressRefreshJob = null
        if (generation != searchGeneration.get()) return

        val now = System.currentTimeMillis() / 1000
        val watched = _liveChannels.value
        val nextEpgTransitionSeconds = (_channels247.value + watched).asSequence()
            .mapNotNull { channel -> channel.epgNextStartEpoch?.takeIf { it > now } }
            .minOrNull()
            ?: return

        // A next start 300 s from now gives 300,000 + 750 = 300,750 ms, landing just after the
        // change. The delay is held between 1 s and 6 h.
        val delayMs = (nextEpgTransitionSeconds * 1000L - System.currentTimeMillis() + 750L)
            .coerceAtLeast(1_000L)
            .coerceAtMost(6 * 60 * 60 * 1000L)

        progressRefreshJob = viewModelScope.launch {
            delay(delayMs)
            if (generation == searchGeneration.get()) {
                // Uses the rows as they stand, which already carry the previous EPG and the cached
                // URLs.
                hydrateEpg(generation, _liveChannels.value, _channels247.value)
            }
        }
    }

    /**
     * Reads the watch history twice and rebuilds both progress maps; on failure it logs, and any
     * map not yet rebuilt keeps its previous value.
     */
    internal suspend fun refreshVodProgress() {
        try {
            val history = withContext(Dispatchers.IO) { watchProgressRepository.getHistory() }
            _vodProgress.value = buildMap<String, VodCardProgress> {
                for (progress in history) {
                    // Entries with neither position nor duration are skipped; one with only a
                    // duration still counts.
                    if (progress.position <= 0L && progress.duration <= 0L) continue
                    val entry = VodCardProgress(progress.position, progress.duration)
                    // The same entry is stored under its content id and under its tmdbId, so cards
                    // keyed either way find it.
                    progress.contentId.takeIf { !it.isBlank() }?.let { put(it, entry) }
                    progress.tmdbId?.takeIf { !it.isBlank() }?.let { put(it, entry) }
                }
            }

            val seriesHistory = withContext(Dispatchers.IO) { watchProgressRepository.getHistory() }
            _vodProgressByKey.value = buildMap<String, VodCardProgress> {
                for (progress in seriesHistory) {
                    if (progress.position <= 0L && progress.duration <= 0L) continue
                    val entry = VodCardProgress(progress.position, progress.duration)
                    // An episode content id that parses yields its series uid; otherwise seriesId,
                    // then tmdbId is used, and a null or blank key drops the entry.
                    val key = ContentIds.parseEpisodeKey(progress.contentId)?.seriesUid
                        ?: progress.seriesId
                        ?: progress.tmdbId
                    // The first entry per series key wins
                    key?.takeIf { !it.isBlank() }?.let { if (!containsKey(it)) put(it, entry) }
                }
            }
        } catch (error: Exception) {
            Log.e(TAG, "Failed to refresh search vod progress", error)
        }
    }

    /**
     * Cancels all three jobs and resets query, sections, flags and error to their starting values.
     */
    fun clearSearch() {
        searchJob?.cancel()
        resultsJob?.cancel()
        progressRefreshJob?.cancel()
        progressRefreshJob = null
        _query.value = ""
        _epgLoading.value = false
        _liveChannels.value = emptyList()
        _eventChannels.value = emptyList()
        _movies.value = emptyList()
        _series.value = emptyList()
        _channels247.value = emptyList()
        _teamChannels.value = emptyList()
        _people.value = emptyList()
        _moviesLoading.value = false
        _seriesLoading.value = false
        _liveLoading.value = false
        _eventsLoading.value = false
        _channels247Loading.value = false
        _teamLoading.value = false
        _peopleLoading.value = false
        _searchError.value = null
    }

    // Reading the version makes Compose re-query when favorites change
    fun isFavorite(id: String, type: ContentType?): Boolean {
        @Suppress("UNUSED_VARIABLE")
        val version = epgVersion.value
        // A null type is never a favorite.
        return type != null && favoritesManager.isFavorite(id, type)
    }

    /**
     * Holding select on a movie card. Without a tmdbId, the streamId is used as both the favorite
     * id and the poster key; the version bump comes after the toggle, so isFavorite readers see it.
     */
    fun toggleMovieFavorite(movie: VodMovie) {
        viewModelScope.launch { playMovieCoroutine(movie, this@SearchViewModel) }
    }

    /** Holding select on a series card: keyed by seriesId, poster straight from the cover. */
    fun toggleSeriesFavorite(item: SeriesItem) {
        viewModelScope.launch { openSeriesCoroutine(item, this@SearchViewModel) }
    }

    /**
     * A team channel found by search plays through the sport team lookup (its stream id is the
     * team id); the resolved player route goes to [onStreamReady]. A blank id, a lookup without a
     * stream or a failed lookup sets searchError instead, which the screen shows once.
     */
    fun playTeamChannel(channel: LiveChannel, onStreamReady: (String) -> Unit) {
        viewModelScope.launch { TeamChannelPlayer(channel, this@SearchViewModel, onStreamReady).play() }
    }

    /** The screen shows searchError once, then clears it here. */
    fun clearMessage() {
        _searchError.value = null
    }

    /** An event is on air from its start (inclusive) to its stop (epoch seconds). */
    private fun isEventLive(channel: LiveChannel, now: Long): Boolean {
        // With start 100 and stop 200, the event is live at 100 and 199 but not at 200; a missing
        // start or stop means not live.
        val start = channel.eventStartEpoch ?: return false
        val stop = channel.eventStopEpoch ?: return false
        return now in start until stop
    }

    private companion object {
        const val TAG = "SearchViewModel"
        /**
         * Largest number of results asked for per search; passed straight to the search call.
         */
        const val SEARCH_LIMIT = 50
    }
}
