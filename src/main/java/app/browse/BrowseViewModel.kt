package app.browse

import com.drareza.data.api.VodBrowseApiService
import com.drareza.data.model.VodHit
import com.drareza.data.model.VodHomeRail
import com.drareza.data.model.VodTag
import com.drareza.data.model.VodTagsResponse
import com.drareza.data.repository.WatchHistoryEntry
import com.drareza.data.repository.WatchProgressRepository
import favorites.ContentType
import favorites.FavoritesManager
import app.parental.AdultContentRegistry
import app.parental.ParentalControls
import app.catalog.ContentIds
import app.player.ui.VodCardProgress
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import android.util.Log
import java.util.Locale

/**
 * Shared view-model for browsing the VOD catalog of one [MediaType].
 */
abstract class BrowseViewModel(
    private val browseApi: VodBrowseApiService,
    internal val watchProgressRepo: WatchProgressRepository,
    private val preferences: ParentalControls,
    private val settings: AdultContentRegistry,
    internal val favoritesManager: FavoritesManager,
    internal val contentType: BrowseSection
) : ViewModel() {

    private val logTag = "${contentType.displayName}BrowseVM"
    private val mutableState = MutableStateFlow(
        BrowseUiState(
            query = "",
            selectedTag = null,
            selectedRailKey = null,
            isLoadingHome = true,
            isLoadingResults = false,
            isLoadingMore = false,
            error = null,
            resultsError = null,
            tags = emptyList(),
            homeRails = emptyList(),
            lastPlayed = emptyList(),
            progressById = emptyMap(),
            resultTitles = emptyList(),
            resultTotal = 0,
            resultLabel = null,
            resultsVersion = 0
        )
    )
    val state: StateFlow<BrowseUiState> = mutableState.asStateFlow()

    private var featuredJob: Job? = null
    private var refreshJob: Job? = null
    private var searchJob: Job? = null
    private var playbackJob: Job? = null
    private var railsJob: Job? = null
    private var currentSource: NavKey? = null
    private var retryCount: Int = 0
    private var resumePosition: Long = 0L
    private var lastQuery: String? = null

    /** The section this view model browses (BrowseScreen's card images, search hint and selected tab). */
    val type: BrowseSection get() = contentType

    /** Where focus returns when the screen is composed again after a detail screen; read once. */
    var pendingRestore: FocusRestore? = null

    /** Bumped after every favourite toggle (ClickCountUpdater). */
    val favoritesVersion = MutableStateFlow(0)

    private val loadGeneration = MutableStateFlow(0)
    val generationFlow: StateFlow<Int> = loadGeneration.asStateFlow()

    init {
        // Rails, tags and watch history load independently; each updates only its own part of the
        // state.
        loadRails()
        featuredJob?.cancel()
        featuredJob = viewModelScope.launch {
            loadTags().onSuccess { chips -> mutableState.update { it.copy(tags = chips) } }
        }
        viewModelScope.launch {
            // Favourite marks on the cards follow the saved favourites (id and stream id).
            favoritesManager.favorites.collect { items ->
                val ids = HashSet<String>()
                items.forEach { item -> ids.add(item.id); item.streamId?.let { ids.add(it) } }
                mutableState.update { it.copy(favoriteIds = ids) }
            }
        }
        viewModelScope.launch {
            // Keeps the continue-watching row and the progress map in step with the watch history.
            watchProgressRepo.history.collect { history ->
                val (cards, progress) = if (contentType == BrowseSection.SERIES) {
                    buildSeriesHistory(history)
                } else {
                    buildMovieHistory(history)
                }
                mutableState.update { it.copy(lastPlayed = cards, progressById = progress) }
            }
        }
        // A watch-progress change refreshes quietly (ProgressObserver).
        viewModelScope.launch { ProgressObserver(this@BrowseViewModel)(this) }
    }

    // Loads one page of titles for [source] off the main thread.
    private suspend fun fetchStreamSuspend(source: NavKey, offset: Int): Result<TitlesPage> =
        withContext(Dispatchers.IO) { loadTitles(this@BrowseViewModel, browseApi, source, offset) }

    // Fetches the tag inventory for the chip row.
    private suspend fun loadTags(): Result<List<BrowseChip>> =
        browseApi.tags(40).mapCatching { response: VodTagsResponse ->
            buildTagChips(response.tags ?: emptyList())
        }

    /**
     * Turns the home rails into [BrowseRail]s, skipping rails without usable titles and
     * rails whose id was already seen. A rail's id is its key, else "tag:" plus its tag,
     * else "rail" plus its position.
     */
    private fun buildRails(rails: List<VodHomeRail>): List<BrowseRail> {
        val seen = HashSet<String>()
        return rails.mapIndexedNotNull { index, rail ->
            val mapped = buildSearchResults(rail.titles ?: emptyList())
            // Rails without titles are dropped before their id is recorded, so they never block a
            // later rail with the same id.
            if (mapped.isEmpty()) return@mapIndexedNotNull null

            val name = rail.tag?.trim()?.takeIf { it.isNotEmpty() }
            val slug = rail.key?.trim()?.takeIf { it.isNotEmpty() }
            val isTag = rail.kind == "tag" && name != null

            // Id precedence is key, then tag, then position: key "trending" gives "trending", tag
            // "drama" alone gives "tag:drama", neither at index 2 gives "rail2".
            val raw = slug ?: (if (name != null) "tag:$name" else null) ?: "rail$index"
            // On a repeated id the first rail is kept and later ones are skipped.
            if (!seen.add(raw)) return@mapIndexedNotNull null

            val localLabel = rail.title?.trim()?.takeIf { it.isNotEmpty() }
                ?: (name ?: slug)?.let { humanize(it) }
                ?: contentType.displayName
            // A tag rail carries its tag and no key; any other rail carries its key and no tag.
            val contrast = if (isTag) name else null
            val remote = if (isTag) null else slug
            // A missing, zero or negative count falls back to the number of mapped titles.
            val stub = rail.count?.takeIf { it > 0 } ?: mapped.size
            BrowseRail(raw, localLabel, contrast, remote, ArrayList(mapped), stub)
        }
    }

    // "top_rated-movies" -> "Top Rated Movies"
    private fun humanize(value: String): String =
        value.replace('_', ' ').replace('-', ' ')
            .split(' ')
            .filter { it.isNotEmpty() }
            .joinToString(" ") { word -> word.replaceFirstChar { it.titlecase(Locale.ROOT) } }

    // Chips are deduplicated by tag, ignoring case.
    private fun buildTagChips(tags: List<VodTag>): List<BrowseChip> {
        val seen = HashSet<String>()
        return tags.mapNotNull { tag ->
            val slug = tag.tag?.trim()?.takeIf { it.isNotEmpty() } ?: return@mapNotNull null
            // Case is folded with Locale.ROOT so the comparison does not depend on the device
            // language; the first spelling seen is kept.
            if (!seen.add(slug.lowercase(Locale.ROOT))) return@mapNotNull null
            val label = tag.label?.trim()?.takeIf { it.isNotEmpty() } ?: humanize(slug)
            BrowseChip(slug, label)
        }
    }

    fun resetPlayback() {
        playbackJob?.cancel()
        currentSource = null
        retryCount = 0
        mutableState.update {
            it.copy(
                isLoadingResults = false,
                isLoadingMore = false,
                resultsError = null,
                resultTitles = emptyList(),
                resultTotal = 0,
                resultLabel = null
            )
        }
    }

    /**
     * Builds the continue-watching cards (at most 20) and the progress map for movies.
     * Progress is stored under the TMDB id and under the content id.
     */
    private fun buildMovieHistory(
        history: List<WatchHistoryEntry>
    ): Pair<List<BrowseCard>, Map<String, VodCardProgress>> {
        val progress = HashMap<String, VodCardProgress>()
        val cards = ArrayList<BrowseCard>()
        val seen = HashSet<String>()
        for (item in history) {
            val contentId = item.contentId.trim()
            val id = item.tmdbId?.trim()?.takeIf { it.isNotEmpty() }
                ?: contentId.takeIf { it.isNotEmpty() }
                ?: continue
            val cardProgress = cardProgress(item.position, item.duration)
            // Items without computable progress still get a card, just no progress entry.
            if (cardProgress != null) {
                // With putIfAbsent, the first history entry for an id keeps its progress.
                progress.putIfAbsent(id, cardProgress)
                if (contentId.isNotEmpty()) {
                    progress.putIfAbsent(contentId, cardProgress)
                }
            }
            // The card limit is checked first, so once 20 cards exist no further ids are recorded.
            if (cards.size < 20 && seen.add(id)) {
                val title = item.title?.trim()?.takeIf { it.isNotEmpty() } ?: contentType.untitledLabel
                val imageUrl = item.imageUrl?.takeUnless { it.isBlank() }
                cards.add(BrowseCard(id, title, imageUrl, null, null, null, "movie", null))
            }
        }
        return Pair(cards, progress)
    }

    fun refreshTags() {
        // A tag load still in flight is left to finish rather than restarted, unlike loadRails,
        // which cancels.
        if (featuredJob?.isActive == true) return
        featuredJob = viewModelScope.launch {
            loadTags().onSuccess { chips -> mutableState.update { it.copy(tags = chips) } }
        }
    }

    fun loadRails() {
        railsJob?.cancel()
        railsJob = viewModelScope.launch {
            val response = withContext(Dispatchers.IO) { browseApi.home() }
            // The epoch comes from the raw response (LoadHomeCoroutine); refresh() compares it.
            response.getOrNull()?.epoch?.let { lastQuery = it }
            val rails = response.map { buildRails(it.rails.orEmpty()) }
            // On failure the rails already shown are kept; the initial-loading flag is cleared
            // either way.
            mutableState.update { current ->
                current.copy(homeRails = rails.getOrDefault(current.homeRails), isLoadingHome = false)
            }
        }
    }

    fun selectTag(tag: String, label: String?) {
        val slug = tag.trim()
        if (slug.isEmpty()) return
        searchJob?.cancel()
        // The label falls back to a known chip's label, then to the humanized slug.
        val title = label?.takeUnless { it.isBlank() }
            ?: mutableState.value.tags.firstOrNull { it.slug.equals(slug, ignoreCase = true) }?.label
            ?: humanize(slug)
        // Picking a tag clears any text query and rail selection.
        mutableState.update { it.copy(query = "", selectedTag = slug, selectedRailKey = null) }
        play(Tag(slug), title)
    }

    /**
     * Builds the continue-watching cards (at most 20) and the progress map for series,
     * one entry per series.
     */
    private fun buildSeriesHistory(
        history: List<WatchHistoryEntry>
    ): Pair<List<BrowseCard>, Map<String, VodCardProgress>> {
        val progress = HashMap<String, VodCardProgress>()
        val cards = ArrayList<BrowseCard>()
        val seen = HashSet<String>()
        for (item in history) {
            // The series key comes from the parsed content id, then the item's series id, then its
            // TMDB id.
            val seriesKey = ContentIds.parseEpisodeKey(item.contentId)?.seriesUid ?: item.seriesId ?: item.tmdbId
            val id = seriesKey?.trim()?.takeIf { it.isNotEmpty() } ?: continue
            // Only the first history entry per series counts, for both its progress and its card;
            // later episodes are skipped.
            if (!seen.add(id)) continue
            val cardProgress = cardProgress(item.position, item.duration)
            if (cardProgress != null) {
                progress[id] = cardProgress
            }
            if (cards.size < 20) {
                // Episode titles look like "Series - Episode"; keep the series part.
                val title = item.title?.substringBefore(" - ")?.trim()?.takeIf { it.isNotEmpty() }
                    ?: contentType.untitledLabel
                val imageUrl = item.imageUrl?.takeUnless { it.isBlank() }
                cards.add(BrowseCard(id, title, imageUrl, null, null, null, "series", null))
            }
        }
        return Pair(cards, progress)
    }

    fun search(query: String) {
        mutableState.update { it.copy(query = query, selectedTag = null, selectedRailKey = null) }
        searchJob?.cancel()
        // A blank query clears the results; the selection was already cleared above.
        if (query.isBlank()) {
            resetPlayback()
            return
        }

        searchJob = viewModelScope.launch {
            // SearchQueryDebouncer: typing within 350 ms cancels this search; the trimmed query goes
            // to the server and the results are labelled with it in quotes.
            delay(350)
            val trimmed = query.trim()
            play(SearchKey(trimmed), "\"$trimmed\"")
        }
    }

    private fun play(source: NavKey, label: String?) {
        playbackJob?.cancel()
        currentSource = source
        retryCount = 0
        resumePosition = 0L
        val generation = mutableState.value.resultsVersion + 1
        mutableState.update {
            it.copy(
                isLoadingResults = true,
                isLoadingMore = false,
                resultsError = null,
                resultLabel = label,
                resultsVersion = generation
            )
        }
        playbackJob = viewModelScope.launch {
            // retryCount was just reset to 0, so this fetches the first page.
            val result = fetchStreamSuspend(source, retryCount)
            mutableState.update { current ->
                // A newer request has taken over the results.
                if (current.resultsVersion != generation) return@update current
                result.fold(
                    onSuccess = { page ->
                        // The next page starts after the titles the server sent; a short page ends
                        // paging (ResultsLoader).
                        retryCount = if (page.baseApiPageSize >= page.pageSize) page.baseApiPageSize else Int.MAX_VALUE
                        // The total never drops below the titles shown.
                        current.copy(
                            isLoadingResults = false,
                            resultTitles = page.titles,
                            resultTotal = maxOf(page.total, page.titles.size),
                            resultLabel = page.label ?: label,
                        )
                    },
                    onFailure = { error -> current.copy(isLoadingResults = false, resultsError = error.message) }
                )
            }
        }
    }

    /**
     * Turns search hits into cards, deduplicated by type and id. The first non-empty
     * image, backdrop or poster URL is used as the card image.
     */
    internal fun buildSearchResults(hits: List<VodHit>): List<BrowseCard> {
        val seen = HashSet<String>()
        return hits.mapNotNull { hit ->
            val id = hit.id?.trim()?.takeIf { it.isNotEmpty() } ?: return@mapNotNull null
            // An explicit "series" type always wins and an explicit "movie" type gives a movie; an
            // untyped hit becomes a series only on the series screen and a movie everywhere else.
            val type = if (hit.type != "series" && (hit.type == "movie" || contentType != BrowseSection.SERIES)) {
                "movie"
            } else {
                "series"
            }
            // The key includes the type, so a movie and a series sharing an id both appear.
            if (!seen.add("$type:$id")) return@mapNotNull null
            val title = hit.title?.trim()?.takeIf { it.isNotEmpty() } ?: contentType.untitledLabel
            val imageUrl = listOf(hit.imageUrl, hit.backdropUrl, hit.posterUrl)
                .firstNotNullOfOrNull { it?.trim()?.takeIf(String::isNotEmpty) }
            val badge = hit.year?.takeIf { it > 0 }?.toString()
            // Locale.US keeps a dot as the decimal mark; 7.46 shows as "7.5", and zero or missing
            // ratings show nothing.
            val meta = hit.rating?.takeIf { it > 0.0 }?.let { String.format(Locale.US, "%.1f", it) }
            val caption = hit.caption?.trim()?.takeIf(String::isNotEmpty)
            BrowseCard(id, title, imageUrl, null, badge, meta, type, caption)
        }
    }

    /**
     * Loads the next page of the current results when the list's end nears (BrowseScreen's
     * onLoadMore): only with a current source, no load running, a next offset inside the total,
     * and at least 3 s after a failed page.
     */
    fun loadMoreResults() {
        val source = currentSource ?: return
        val snapshot = mutableState.value
        if (snapshot.isLoadingResults || snapshot.isLoadingMore) return
        val offset = retryCount
        if (offset <= 0 || offset >= snapshot.resultTotal) return
        if (System.currentTimeMillis() - resumePosition < 3_000L) return
        mutableState.update { it.copy(isLoadingMore = true) }
        val version = snapshot.resultsVersion
        playbackJob = viewModelScope.launch { loadMore(source, offset, version) }
    }

    private suspend fun loadMore(source: NavKey, offset: Int, version: Int) {
        val result = fetchStreamSuspend(source, offset)
        // Drop the page if the results changed while it was loading.
        if (mutableState.value.resultsVersion != version) return
        result.onSuccess { page ->
            val currentTitles = mutableState.value.resultTitles
            val existingIds = currentTitles.mapTo(HashSet()) { it.type() + ":" + it.id }
            // Repeats within the page and of titles already held are dropped; the first wins.
            val newTitles = page.titles.filter { existingIds.add(it.type() + ":" + it.id) }
            val allTitles = currentTitles + newTitles
            retryCount = if (page.baseApiPageSize == 0) Int.MAX_VALUE else offset + page.baseApiPageSize
            mutableState.update {
                it.copy(isLoadingMore = false, resultTitles = allTitles, resultTotal = maxOf(page.total, allTitles.size))
            }
        }
        result.onFailure { error ->
            Log.w(logTag, "load more failed offset=$offset", error)
            resumePosition = System.currentTimeMillis()
            mutableState.update { it.copy(isLoadingMore = false) }
        }
    }

    private fun BrowseCard.type(): String = kind

    /**
     * Quiet refresh (screen resume, progress change): when the server's epoch differs from the
     * one the rails were loaded with, tags and rails are reloaded without a loading state and
     * written only when they differ (QuietHomeRefreshCoroutine).
     */
    fun refresh() {
        if (refreshJob?.isActive == true) return
        refreshJob = viewModelScope.launch {
            val epoch = withContext(Dispatchers.IO) {
                browseApi.epoch().getOrNull()?.epoch?.takeIf { it.isNotBlank() }
            } ?: return@launch
            if (epoch == lastQuery) return@launch
            val home = withContext(Dispatchers.IO) { browseApi.home() }
            val tags = loadTags()
            home.onSuccess { response ->
                lastQuery = response.epoch ?: epoch
                val rails = buildRails(response.rails.orEmpty())
                mutableState.update { current ->
                    if (current.homeRails == rails) current else current.copy(homeRails = rails)
                }
            }
            tags.onSuccess { chips ->
                mutableState.update { current -> if (current.tags == chips) current else current.copy(tags = chips) }
            }
            tags.onFailure { Log.w(logTag, "quiet home refresh failed", it) }
        }
    }

    /**
     * Opens a rail's full title list (the rail title's "see all"): a tag rail as its tag, any
     * other rail by its key. Returns the results version the list will carry, so the screen can
     * focus its first title once it is loaded.
     */
    fun openRail(rail: BrowseRail): Int {
        val tag = rail.tag
        if (tag != null) {
            selectTag(tag, rail.title)
            return mutableState.value.resultsVersion
        }
        val key = rail.railKey ?: rail.id
        searchJob?.cancel()
        mutableState.update { it.copy(query = "", selectedTag = null, selectedRailKey = key) }
        play(RailKey(key), rail.title)
        return mutableState.value.resultsVersion
    }

    /**
     * Adds or removes a card from the favourites (a held select key on a card): series cards as
     * series, everything else as a movie (ClickCountUpdater).
     */
    fun toggleFavorite(item: CardItem) {
        viewModelScope.launch {
            val type = if (item.kind == "series") ContentType.SERIES else ContentType.MOVIE
            val posterUrl = contentType.resolveId(item.id, item.kind) ?: item.imageUrl
            favoritesManager.toggleFavorite(item.id, type, item.title, posterUrl ?: "", item.id)
            // Bumped only after the toggle returns; if it throws, the version stays the same.
            favoritesVersion.update { it + 1 }
        }
    }

    fun setQuery(query: String) = search(query)

    fun clearQuery() = search("")

    fun clearTagFilter() {
        searchJob?.cancel()
        mutableState.update { it.copy(selectedTag = null, selectedRailKey = null) }
        resetPlayback()
    }

    private fun cardProgress(position: Long, duration: Long): VodCardProgress? =
        if (position > 0L && duration > 0L) VodCardProgress(position, duration) else null
}
