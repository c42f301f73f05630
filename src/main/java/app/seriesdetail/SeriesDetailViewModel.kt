/*
 * Holds the state of a series detail screen as state flows and picks which season, episode and
 * resume position to show. loadSeries records the plain series id and starts the detail load. When
 * the series info arrives, onSeriesInfoLoaded chooses the episode: a pre-selected one, or the
 * repository's last-watched episode, moving on to the next one when under three minutes remain.
 * loadEpisodeProgress builds a per-episode progress map, and refreshResumeEpisode picks the most
 * recently watched entry from it. Credits are kept as one list; person entries are found and
 * replaced by name.
 */
package app.seriesdetail

import android.content.Context
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.catalog.ContentIds
import app.compose.util.buildPersonCredits
import app.moviedetail.PersonFilmography
import app.watched.WatchedManager
import com.drareza.data.api.ProfileApiService
import com.drareza.data.api.SeriesEpisodeProgressItem
import com.drareza.data.model.Episode
import com.drareza.data.model.Season
import com.drareza.data.model.SeriesItem
import com.drareza.data.model.VodMovie
import app.watched.MediaType
import com.drareza.data.model.SeriesInfo
import com.drareza.data.profile.ProfileManager
import com.drareza.data.repository.ActivityTracker
import com.drareza.data.repository.ContentRepository
import com.drareza.data.repository.WatchProgressRepository
import favorites.FavoritesManager
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Owns the series detail screen state and series-specific actions.
 */
class SeriesDetailViewModel(
    internal val contentRepository: ContentRepository,
    internal val favoritesManager: FavoritesManager,
    internal val watchProgressRepository: WatchProgressRepository,
    internal val watchedManager: WatchedManager,
    internal val activityTracker: ActivityTracker,
    internal val profileApiService: ProfileApiService,
    internal val profileManager: ProfileManager,
) : ViewModel() {
    /**
     * Job cancelled in onCleared.
     */
    var progressJob: Job? = null
    /**
     * Set only by loadSeries for ids without the "url:" prefix. While it is null, toggleFavorite,
     * loadEpisodeProgress, prefetchEpisodeDetails, refreshSeriesProgress and the last-watched
     * lookup in onSeriesInfoLoaded do nothing.
     */
    var seriesId: String? = null
    /**
     * Plain copy of the chosen episode id. While it is non-null, onSeriesInfoLoaded keeps that
     * episode and refreshResumeEpisode only realigns the season instead of choosing an episode.
     */
    var selectedEpisodeId: String? = null

    private val _seriesInfo = MutableStateFlow<SeriesInfo?>(null)
    val seriesInfo = _seriesInfo.asStateFlow()

    private val _selectedSeason = MutableStateFlow<Season?>(null)
    val selectedSeason = _selectedSeason.asStateFlow()

    private val _selectedEpisodeId = MutableStateFlow<String?>(null)
    val selectedEpisodeIdFlow = _selectedEpisodeId.asStateFlow()

    /**
     * Resume position in milliseconds for the episode in _selectedEpisodeId, with 0 meaning start
     * from the beginning.
     */
    internal val _positionMs = MutableStateFlow(0L)
    val positionMsFlow = _positionMs.asStateFlow()

    private val _isFavorite = MutableStateFlow(false)
    val isFavoriteFlow = _isFavorite.asStateFlow()

    private val _trailerUrl = MutableStateFlow<String?>(null)
    val trailerUrlFlow = _trailerUrl.asStateFlow()

    /**
     * Written only by the watchedFlow collector in init.
     */
    private val _isWatched = MutableStateFlow(false)
    val isWatchedFlow = _isWatched.asStateFlow()

    /**
     * Keyed by the id ContentIds.resolveEpisodeId returns. loadEpisodeProgress merges new entries
     * into it and never removes any.
     */
    internal val _progressByEpisode = MutableStateFlow<Map<String, SeriesEpisodeProgressItem>>(emptyMap())
    val progressByEpisodeFlow = _progressByEpisode.asStateFlow()


    private val _rails = MutableStateFlow<List<Any>>(emptyList())
    val rails = _rails.asStateFlow()

    /**
     * Holds whatever markWatched returned for the last episode passed to toggleWatchlist.
     */
    private val _isInWatchlist = MutableStateFlow(false)
    val isInWatchlistFlow = _isInWatchlist.asStateFlow()

    private val _credits = MutableStateFlow<List<PersonFilmography>>(emptyList())
    val credits = _credits.asStateFlow()

    private val _isLoadingCredits = MutableStateFlow(false)
    val isLoadingCredits = _isLoadingCredits.asStateFlow()

    /** The cast and crew shown on the screen: the credits list the crew loader fills. */
    val persons = _credits.asStateFlow()

    // State written by the load pieces (LoadSeriesDetail, LoadSeriesCrew, LoadAlsoWatchedRail,
    // SaveSeriesEntry) under their own names.
    internal val isLoadingState = MutableStateFlow(false)
    val isLoading = isLoadingState.asStateFlow()

    /** Error text of a failed load; LoadSeriesDetail writes it as trailerUrlState. */
    internal val trailerUrlState = MutableStateFlow<String?>(null)
    val error = trailerUrlState.asStateFlow()

    /** The series' favourite flag, as LoadSeriesDetail and SaveSeriesEntry name it. */
    internal val isWatchedState: MutableStateFlow<Boolean> get() = _isFavorite
    /**
     * These getters return the same flow objects as the private fields, so writes through these
     * names update the public flows above.
     */
    internal val seriesInfoState: MutableStateFlow<SeriesInfo?> get() = _seriesInfo
    internal val creditsState: MutableStateFlow<List<PersonFilmography>> get() = _credits
    internal val isLoadingCreditsState: MutableStateFlow<Boolean> get() = _isLoadingCredits

    /** The per-person filmography loop of the last crew load. */
    internal var job: Job? = null

    /**
     * Also-watched rail state, exposed read-only below.
     */
    internal val _alsoWatchedMovies = MutableStateFlow<List<VodMovie>>(emptyList())
    val alsoWatchedMovies = _alsoWatchedMovies.asStateFlow()

    internal val _alsoWatchedSeries = MutableStateFlow<List<SeriesItem>>(emptyList())
    val alsoWatchedSeries = _alsoWatchedSeries.asStateFlow()

    internal val _isLoadingAlsoWatched = MutableStateFlow(false)
    val isLoadingAlsoWatched = _isLoadingAlsoWatched.asStateFlow()

    /**
     * The first collector recomputes the watched flag on every watchedFlow emission. It reads
     * seriesId at that moment, so the flag is false until a plain id has been loaded.
     */
    init {
        viewModelScope.launch {
            watchedManager.watchedFlow.collect {
                _isWatched.value = seriesId?.let { id -> watchedManager.isWatched(id, MediaType.SERIES) } ?: false
            }
        }
        // Runs in viewModelScope, so it is cancelled together with the view model.
        viewModelScope.launch { ProgressChangeCollector(this@SeriesDetailViewModel)(this) }
    }

    /**
     * Loads the series of [id] (a plain series id, or "url:" and the Base64 details URL). A plain
     * id is the series id the favourite and progress lookups use.
     */
    fun loadSeries(id: String?) {
        // A null or blank id changes nothing and starts no load.
        if (id.isNullOrBlank()) return
        // A "url:" id leaves seriesId as it was. After loadSeries("123") and then a "url:" id,
        // favourite and progress lookups still use "123".
        if (!id.startsWith("url:")) seriesId = id
        viewModelScope.launch { loadSeriesDetail(id) }
    }

    /**
     * The episode last opened from this series' detail screen: the one entry saveFocusMemory keeps
     * in "series_detail_focus_memory", when it belongs to this series.
     */
    fun getLastPlayedEpisodeId(context: Context, id: String?): String? {
        // The argument takes precedence, then seriesId; if both are null there is no lookup.
        val resolved = id ?: seriesId ?: return null
        val prefs = context.applicationContext.getSharedPreferences("series_detail_focus_memory", Context.MODE_PRIVATE)
        // A stored episode for another series gives null, so only the focus of the same series is
        // restored.
        return if (prefs.getString("series_id", null) == resolved) prefs.getString("episode_id", null) else null
    }

    /** Sets the favourite flag; a change toggles the stored favourite. */
    fun setFavorite(context: Context, favorite: Boolean) {
        // Returning on an equal value matters: toggleFavorite flips the stored favourite, so
        // calling it with the current value would invert it.
        if (_isFavorite.value == favorite) return
        toggleFavorite()
    }

    fun toggleFavorite() {
        // Without a plain series id and loaded info, nothing is saved.
        val id = seriesId ?: return
        val info = _seriesInfo.value ?: return
        viewModelScope.launch { saveSeriesEntry(id, info) }
    }

    fun selectSeason(season: Season) {
        _selectedSeason.value = season
    }

    /** Selects the episode to play and resolves its saved position. */
    fun playEpisode(contentId: String, season: Season?, episode: Episode?) {
        // Both the field and the flow are set. onSeriesInfoLoaded and refreshResumeEpisode read
        // the field, and the screen reads the flow.
        selectedEpisodeId = contentId
        _selectedEpisodeId.value = contentId
        viewModelScope.launch { ResolveEpisodeProgress(this@SeriesDetailViewModel, contentId, season to episode)(this) }
    }

    /** Marks the episode watched. */
    fun toggleWatchlist(episodeId: String) {
        viewModelScope.launch {
            // The flow takes the value markWatched returns rather than being forced to true.
            _isInWatchlist.value = watchedManager.markWatched(episodeId, MediaType.EPISODE)
        }
    }

    /** The locally stored position of one episode of this series, 0 when none. */
    fun getLocalEpisodePositionMs(episodeId: String, seasonNumber: Int?, episodeNumber: Int?): Long =
        watchProgressRepository.getProgress("episode", episodeId, seriesId, seasonNumber, episodeNumber)

    /** Records the position the player returned for an episode. */
    fun updatePosition(episodeId: String, positionMs: Long) {
        // The episode id and position are set together, so the screen reads the pair as one resume
        // point.
        _selectedEpisodeId.value = episodeId
        _positionMs.value = positionMs
    }

    /** After the server's progress merged in, the resume episode is chosen again. */
    internal fun onSeriesProgressUpdated() {
        // Runs the same selection as refreshResumeEpisode. It does nothing new while an episode is
        // already selected.
        refreshResumeEpisode()
    }

    /**
     * Picks season, episode and position in one of three ways: keep a pre-selected episode, resume
     * from the repository's last-watched episode, or fall back to the first episode at position 0.
     */
    internal fun onSeriesInfoLoaded(info: SeriesInfo?) {
        if (info == null) return

        // Flattens the episodes into (season, episode) pairs in season order. Null seasons or
        // episode lists count as empty, and list indices cross season boundaries.
        val allEpisodes = (info.seasons ?: emptyList()).flatMap { s ->
            (s.episodes ?: emptyList()).map { s to it }
        }
        // With no episodes, only the first season is selected; the episode id and position keep
        // their earlier values.
        if (allEpisodes.isEmpty()) {

            info.seasons?.firstOrNull()?.let { _selectedSeason.value = it }
            return
        }

        // A pre-selected episode that exists in this series wins over any last-watched lookup.
        if (selectSeasonContainingEpisode(info)) {
            _selectedEpisodeId.value = selectedEpisodeId

            // Load saved progress for the pre-selected episode
            val currentEpId = selectedEpisodeId
            val selectedMatch = allEpisodes.firstOrNull { it.second.id == currentEpId }
            // Takes the locally stored position of the pre-selected episode, or 0 when none is
            // stored or no episode id is set.
            _positionMs.value = if (currentEpId != null) {
                watchProgressRepository.getEpisodeProgress(
                    currentEpId,
                    seriesId,
                    selectedMatch?.first?.seasonNumber,
                    selectedMatch?.second?.episodeNum,
                )?.position ?: 0L
            } else {
                0L
            }

            // Already-selected season — fire async resume for the selected episode
            if (currentEpId != null && _positionMs.value <= 0L) {
                viewModelScope.launch {
                    val resume =
                        watchProgressRepository
                            .getGlobalLastWatchedEpisodeForSeries(
                                resolvedSeriesId = seriesId ?: return@launch,
                                allEpisodeIds = listOf(currentEpId),
                                allEpisodeSeasonNumbers = listOf(selectedMatch?.first?.seasonNumber),
                                allEpisodeNumbers = listOf(selectedMatch?.second?.episodeNum),
                                metadataImpliedLastWatchedEpisodeId = null,
                                prefetchedProgressByteMap = null,
                                onEpisodeWatchedResult = { watchedManager.isWatched(it, MediaType.EPISODE) },
                            )
                    if (resume?.contentId == currentEpId) {
                        _positionMs.value = resume.position
                    }
                }
            }
            return
        }

        val episodeIds = allEpisodes.mapNotNull { it.second.id }
        val seasonNums = allEpisodes.map { it.first.seasonNumber }
        val epNums = allEpisodes.map { it.second.episodeNum }
        // Without a plain series id, the selection is left as it was.
        val resumeResolvedSeriesId = seriesId ?: return
        val lastWatched =
            watchProgressRepository.getLastWatchedEpisodeForSeries(
                resolvedSeriesId = resumeResolvedSeriesId,
                allEpisodeIds = episodeIds,
                allEpisodeSeasonNumbers = seasonNums,
                allEpisodeNumbers = epNums,
            )

        // No watch history yields the first episode of the whole list at position 0.
        if (lastWatched == null) {
            info.seasons?.firstOrNull()?.let { _selectedSeason.value = it }
            _selectedEpisodeId.value = allEpisodes.firstOrNull()?.second?.id
            _positionMs.value = 0L
            return
        }

        // Find the episode matching the resume result
        val matchIndex =
            allEpisodes.indexOfFirst { (s, ep) ->
                ep.id == lastWatched.contentId ||
                    (
                        lastWatched.seasonNumber != null &&
                            lastWatched.seasonNumber == s.seasonNumber &&
                            lastWatched.episodeNumber != null &&
                            lastWatched.episodeNumber == ep.episodeNum
                    )
            }

        // A last-watched result that matches no episode here gets the same first-episode fallback.
        if (matchIndex == -1) {
            info.seasons?.firstOrNull()?.let { _selectedSeason.value = it }
            _selectedEpisodeId.value = allEpisodes.firstOrNull()?.second?.id
            _positionMs.value = 0L
            return
        }

        // If episode is nearly finished, advance to next with position=0
        val finalIndex =
            if (lastWatched.remainingMs < 180_000L && matchIndex < allEpisodes.size - 1) {
                _positionMs.value = 0L
                matchIndex + 1
            } else {
                _positionMs.value = lastWatched.position
                matchIndex
            }

        val (season, episode) = allEpisodes[finalIndex]
        _selectedSeason.value = season
        _selectedEpisodeId.value = episode.id
    }

    /**
     * Rebuilds progress for every episode with a stored position above 0 and merges it into
     * _progressByEpisode.
     */
    internal suspend fun loadEpisodeProgress(info: SeriesInfo) {
        val resolvedSeriesId = seriesId ?: return

        val nextMap = mutableMapOf<String, SeriesEpisodeProgressItem>()

        for (s in info.seasons ?: emptyList()) {
            for (ep in s.episodes ?: emptyList()) {
                val snSet = s.seasonNumber
                val epNumSet = ep.episodeNum
                // The resolved id serves both as the repository key and as the map key, matching
                // the keys refreshResumeEpisode looks up.
                val episodeId = ContentIds.resolveEpisodeId(snSet, epNumSet, resolvedSeriesId, ep.id)

                val epProgress =
                    watchProgressRepository.resolveProgress(
                        "episode",
                        episodeId,
                        resolvedSeriesId,
                        snSet,
                        epNumSet,
                    )
                if (epProgress > 0L) {
                    val epHistory =
                        watchProgressRepository.getWatchHistory(
                            "episode",
                            episodeId,
                            resolvedSeriesId,
                            snSet,
                            epNumSet,
                        )
                    // Duration falls back from the history's positive duration, to the episode's
                    // own seconds or its info seconds times 1000, and then to 0.
                    val epDur =
                        epHistory?.duration?.takeIf { it > 0L }
                            ?: (ep.durationSecs ?: ep.info?.durationSecs)?.times(1000L)
                            ?: 0L
                    val epPct =
                        if (epDur > 0L) {
                            // For example, 600_000 ms played of 2_400_000 ms gives 25.0. With an
                            // unknown duration the percent is 0.0.
                            epProgress * 100.0 / epDur
                        } else {
                            0.0
                        }
                    val epLastWatched = epHistory?.timestamp
                    nextMap[episodeId] =
                        SeriesEpisodeProgressItem(
                            contentId = episodeId,
                            positionMs = epProgress,
                            durationMs = epDur,
                            progressPercent = epPct,
                            lastWatchedAt = epLastWatched,
                        )
                }
            }
        }

        if (nextMap.isNotEmpty()) {
            // Entries with new keys are added and existing keys are replaced. An empty result
            // leaves the flow untouched.
            _progressByEpisode.value += nextMap
        }
    }

    /**
     * Collects the resolved ids of all episodes and hands them to LoadSeriesProgress. It does
     * nothing without a series id or without any episodes.
     */
    internal fun prefetchEpisodeDetails() {
        val seriesIdValue = seriesId ?: return
        val episodeIds =
            _seriesInfo.value?.seasons?.flatMap { s ->
                s.episodes?.map { ep -> ContentIds.resolveEpisodeId(s.seasonNumber, ep.episodeNum, seriesIdValue, ep.id) } ?: emptyList()
            } ?: emptyList()
        if (episodeIds.isNotEmpty()) {
            viewModelScope.launch {
                LoadSeriesProgress(this@SeriesDetailViewModel, seriesIdValue, episodeIds)(this)
            }
        }
    }

    override fun onCleared() {
        // Other coroutines run in viewModelScope, which the ViewModel cancels on clear.
        progressJob?.cancel()
    }

    /**
     * Selects the season of the first episode whose id equals selectedEpisodeId. It returns false,
     * leaving the season unchanged, when no episode is selected or none matches.
     */
    private fun selectSeasonContainingEpisode(info: SeriesInfo): Boolean {
        val epId = selectedEpisodeId ?: return false
        for (season in info.seasons ?: emptyList()) {
            for (ep in season.episodes ?: emptyList()) {
                if (ep.id == epId) {
                    _selectedSeason.value = season

                    return true
                }
            }
        }
        return false
    }

    /**
     * The person is found by comparing personId with the entry's name.
     */
    internal suspend fun loadPersonFilmography(personId: String) {
        val person = _credits.value.firstOrNull { it.name == personId } ?: return

        // An explicit fetchUrl is preferred. A positive tmdbId builds a CDN URL; otherwise there
        // is nothing to fetch.
        val cdnFetchUrl =
            when {
                !person.fetchUrl.isNullOrBlank() -> person.fetchUrl
                person.tmdbId > 0 -> "https://cdn.example/v10/people/${person.tmdbId}.json"
                else -> null
            }
        if (cdnFetchUrl.isNullOrBlank()) {
            // With nothing to fetch, the entry is marked fully loaded with no filmography, so the
            // screen stops showing it as loading.
            updatePersonEntry(personId) { it.copy(isLoading = false, isFullyLoaded = true) }
            return
        }

        val result = contentRepository.getCdnPersonDetailByUrl(cdnFetchUrl)
        result
            .onSuccess { graphql ->
                val built = buildPersonCredits(graphql, seriesId)
                updatePersonEntry(personId) {
                    it.copy(
                        movies = built.movies,
                        series = built.series,
                        isLoading = false,
                        isLoaded = true,
                        isFullyLoaded = true,
                    )
                }
            }.onFailure { e ->
                Log.e(
                    "SeriesDetailViewModel",
                    "Failed person filmography for ${person.name}",
                    e,
                )
                // A failed fetch ends loading the same way as a missing URL, leaving movies and
                // series as they were.
                updatePersonEntry(personId) { it.copy(isLoading = false, isFullyLoaded = true) }
            }
    }

    internal fun updatePersonEntry(
        personId: String,
        transform: (PersonFilmography) -> PersonFilmography,
    ) {
        // Edits a copy and publishes the new list. Only the first entry with the name changes, and
        // an unknown name changes nothing.
        val list = _credits.value.toMutableList()
        val idx = list.indexOfFirst { it.name == personId }
        if (idx == -1) return
        list[idx] = transform(list[idx])
        _credits.value = list
    }

    fun refreshSeriesProgress() {
        // The local val only checks for a plain series id; the load itself does not use it.
        val seriesId = seriesId ?: return
        val info = _seriesInfo.value ?: return
        viewModelScope.launch {
            loadEpisodeProgress(info)
        }
    }

    /**
     * While an episode is selected this only moves the season to the one containing it. Otherwise
     * it resumes from the progress map.
     */
    private fun refreshResumeEpisode() {
        val info = _seriesInfo.value
        if (selectedEpisodeId != null) {
            if (info != null) {
                selectSeasonContainingEpisode(info)
            }
            return
        }

        // No episode selected — find the episode with the most recent progress
        val info2 = _seriesInfo.value ?: return
        val progressMap = _progressByEpisode.value
        // Without any stored progress the current selection stays.
        if (progressMap.isEmpty()) return

        val allEpisodes =
            (info2.seasons ?: emptyList()).flatMap { s ->
                (s.episodes ?: emptyList()).map { s to it }
            }
        if (allEpisodes.isEmpty()) return

        // Find the most recently watched episode
        val best =
            allEpisodes
                .mapNotNull { (s, ep) ->
                    (seriesId?.let { sid -> ContentIds.resolveEpisodeId(s.seasonNumber, ep.episodeNum, sid, ep.id) } ?: ep.id)
                        .let { epId -> progressMap[epId] }?.let { prog -> Triple(s, ep, prog) }
                }.maxByOrNull { (_, _, prog) -> prog.lastWatchedAt ?: 0L } ?: return

        val (bestSeason, bestEpisode, bestProgress) = best

        // Finished = at least 93% watched or within 3 min of end
        val idx = allEpisodes.indexOfFirst { (_, ep) -> ep.id == bestEpisode.id }
        if (idx < 0) return
        val bestPos = bestProgress.positionMs
        val bestDur = bestProgress.durationMs
        val bestPct = if (bestDur > 0) (bestPos.toFloat() / bestDur).coerceIn(0f, 1f) else 0f
        val remainingMs = if (bestDur > 0) (bestDur - bestPos) else 0L
        // For example, a 2_700_000 ms duration at position 2_550_000 gives about 0.944 and 150_000
        // ms remaining, so the episode is finished. A zero duration is never finished.
        val isFinished = bestPct >= 0.93f || (bestDur > 0 && remainingMs < 180_000L)


        val autoAdvanceOwnerSeriesId = seriesId
        val (finalSeason, finalEpisode, finalPos) =
            if (isFinished && idx < allEpisodes.size - 1) {
                val (nextSeason, nextEp) = allEpisodes[idx + 1]
                val nextPos = 0L
                Triple(nextSeason, nextEp, nextPos)
            } else {
                // Takes the larger of the map's position and the repository's current position for
                // that episode.
                val bestPos2 = run {
                    val epId = bestEpisode.id ?: ""
                    val repoPos =
                        watchProgressRepository.getProgress("episode", epId, autoAdvanceOwnerSeriesId, bestSeason.seasonNumber, bestEpisode.episodeNum)
                    val uiPos = bestPos
                    maxOf(uiPos, repoPos)
                }
                Triple(bestSeason, bestEpisode, bestPos2)
            }
        _selectedSeason.value = finalSeason
        _selectedEpisodeId.value = finalEpisode.id
        _positionMs.value = finalPos

    }

    /**
     * The crew and also-watched loads start independently, each only for a usable URL.
     */
    internal fun loadSeriesRails(crewUrl: String?, alsoWatchedUrl: String?, seriesTmdbId: String? = null) {
        // A blank URL becomes null before cleaning and starts no load.
        val crew = cleanUrl(crewUrl?.takeIf { it.isNotBlank() })
        val aw = cleanUrl(alsoWatchedUrl?.takeIf { it.isNotBlank() })
        Log.d("SeriesDetailViewModel", "Loading series rails crew=$crew aw=$aw")
        if (crew != null) {
            viewModelScope.launch {
                loadSeriesCrew(crew)
            }
        }
        if (aw != null) {
            viewModelScope.launch {
                LoadAlsoWatchedRail(this@SeriesDetailViewModel, aw)(this)
            }
        }
    }

    /** A blank URL counts as none; others are used trimmed. */
    private fun cleanUrl(url: String?): String? = url?.trim()?.takeIf { it.isNotEmpty() }
}
