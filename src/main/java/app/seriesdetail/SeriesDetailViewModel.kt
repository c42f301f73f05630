package app.seriesdetail

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.catalog.ContentIds
import app.compose.util.buildPersonCredits
import app.moviedetail.PersonFilmography
import app.watched.WatchedManager
import com.drareza.data.api.ProfileApiService
import com.drareza.data.api.SeriesEpisodeProgressItem
import com.drareza.data.model.Season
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
    private val contentRepository: ContentRepository,
    private val favoritesManager: FavoritesManager,
    private val watchProgressRepository: WatchProgressRepository,
    private val watchedManager: WatchedManager,
    private val activityTracker: ActivityTracker,
    private val profileApiService: ProfileApiService,
    private val profileManager: ProfileManager,
) : ViewModel() {
    var progressJob: Job? = null
    var seriesId: String? = null
    /**
     * Requested episode, read as input by the selection logic; selectedEpisodeIdFlow holds what
     * the screen shows, and setting this var does not update the flow.
     */
    var selectedEpisodeId: String? = null

    private val _seriesInfo = MutableStateFlow<SeriesInfo?>(null)
    val seriesInfo = _seriesInfo.asStateFlow()

    private val _selectedSeason = MutableStateFlow<Season?>(null)
    val selectedSeason = _selectedSeason.asStateFlow()

    private val _selectedEpisodeId = MutableStateFlow<String?>(null)
    val selectedEpisodeIdFlow = _selectedEpisodeId.asStateFlow()

    private val _positionMs = MutableStateFlow(0L)
    val positionMsFlow = _positionMs.asStateFlow()

    private val _isFavorite = MutableStateFlow(false)
    val isFavoriteFlow = _isFavorite.asStateFlow()

    private val _trailerUrl = MutableStateFlow<String?>(null)
    val trailerUrlFlow = _trailerUrl.asStateFlow()

    private val _isWatched = MutableStateFlow(false)
    val isWatchedFlow = _isWatched.asStateFlow()

    /**
     * Keys are resolved episode ids from ContentIds.resolveEpisodeId.
     */
    private val _progressByEpisode = MutableStateFlow<Map<String, SeriesEpisodeProgressItem>>(emptyMap())
    val progressByEpisodeFlow = _progressByEpisode.asStateFlow()

    private val _persons = MutableStateFlow<List<PersonFilmography>>(emptyList())
    val persons = _persons.asStateFlow()

    private val _rails = MutableStateFlow<List<Any>>(emptyList())
    val rails = _rails.asStateFlow()

    private val _isInWatchlist = MutableStateFlow(false)
    val isInWatchlistFlow = _isInWatchlist.asStateFlow()

    private val _credits = MutableStateFlow<List<PersonFilmography>>(emptyList())
    val credits = _credits.asStateFlow()

    private val _isLoadingCredits = MutableStateFlow(false)
    val isLoadingCredits = _isLoadingCredits.asStateFlow()

    /**
     * Mirrors the watched state for the whole lifetime of this ViewModel.
     */
    init {
        viewModelScope.launch {
            watchedManager.isWatchedFlow.collect { watched ->
                _isWatched.value = watched
            }
        }
    }

    /**
     * Selection order: an explicitly requested episode wins, then the repository's last-watched
     * episode, then the first season and episode.
     */
    private fun onSeriesInfoLoaded(info: SeriesInfo?) {
        if (info == null) return

        val allEpisodes = (info.seasons ?: emptyList()).flatMap { s ->
            (s.episodes ?: emptyList()).map { s to it }
        }
        // No episodes anywhere, so only the season is chosen; episode id and position keep their
        // previous values.
        if (allEpisodes.isEmpty()) {

            info.seasons?.firstOrNull()?.let { _selectedSeason.value = it }
            return
        }

        if (selectSeasonContainingEpisode(info)) {
            _selectedEpisodeId.value = selectedEpisodeId

            // Load saved progress for the pre-selected episode
            val currentEpId = selectedEpisodeId
            val selectedMatch = allEpisodes.firstOrNull { it.second.id == currentEpId }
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
                // Runs only when no saved position was found locally; until it returns, position
                // stays 0.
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
                                onEpisodeWatchedResult = { watchedManager.isWatchedId(it) },
                            )
                    // Only the position is taken from the global result, and only when it names
                    // this same episode, so this lookup never changes the selection.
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
        // Without a series id nothing is selected at all.
        val resumeResolvedSeriesId = seriesId ?: return
        val lastWatched =
            watchProgressRepository.getLastWatchedEpisodeForSeries(
                resolvedSeriesId = resumeResolvedSeriesId,
                allEpisodeIds = episodeIds,
                allEpisodeSeasonNumbers = seasonNums,
                allEpisodeNumbers = epNums,
            )

        // No history: start at the first season and the first episode of the flattened list, from
        // 0.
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

    private suspend fun loadEpisodeProgress(info: SeriesInfo) {
        val resolvedSeriesId = seriesId ?: return

        val nextMap = mutableMapOf<String, SeriesEpisodeProgressItem>()

        for (s in info.seasons ?: emptyList()) {
            for (ep in s.episodes ?: emptyList()) {
                val snSet = s.seasonNumber
                val epNumSet = ep.episodeNum
                val episodeId = ContentIds.resolveEpisodeId(snSet, epNumSet, resolvedSeriesId, ep.id)

                val epProgress =
                    watchProgressRepository.resolveProgress(
                        "episode",
                        episodeId,
                        resolvedSeriesId,
                        snSet,
                        epNumSet,
                    )
                // Only episodes with some progress get an entry.
                if (epProgress > 0L) {
                    val epHistory =
                        watchProgressRepository.getWatchHistory(
                            "episode",
                            episodeId,
                            resolvedSeriesId,
                            snSet,
                            epNumSet,
                        )
                    // Prefers the recorded duration; otherwise episode seconds times 1000, e.g.
                    // 2700 s becomes 2_700_000 ms; 0 when neither is known.
                    val epDur =
                        epHistory?.duration?.takeIf { it > 0L }
                            ?: (ep.durationSecs ?: ep.info?.durationSecs)?.times(1000L)
                            ?: 0L
                    // Percent on a 0–100 scale, e.g. 1_350_000 of 2_700_000 ms gives 50.0; it is
                    // not clamped, and is 0 with unknown duration.
                    val epPct =
                        if (epDur > 0L) {
                            epProgress * 100.0 / epDur
                        } else {
                            0.0
                        }
                    val epLastWatched = epHistory?.timestamp
                    // Keyed by the resolved episode id, not the raw ep.id.
                    nextMap[episodeId] =
                        SeriesEpisodeProgressItem(
                            episodeId = episodeId,
                            positionMs = epProgress,
                            durationMs = epDur,
                            progressPercentage = epPct,
                            lastWatchedAt = epLastWatched,
                        )
                }
            }
        }

        if (nextMap.isNotEmpty()) {
            // Merges into the existing map: entries for episodes now at zero progress are kept,
            // and new values replace old ones with the same key.
            _progressByEpisode.value += nextMap
        }
    }

    private fun prefetchEpisodeDetails() {
        val seriesIdValue = seriesId ?: return
        val episodeIds =
            _seriesInfo.value?.seasons?.flatMap { s ->
                s.episodes?.map { ep -> ContentIds.resolveEpisodeId(s.seasonNumber, ep.episodeNum, seriesIdValue, ep.id) } ?: emptyList()
            } ?: emptyList()
        if (episodeIds.isNotEmpty()) {
            viewModelScope.launch {
            }
        }
    }

    override fun onCleared() {
        progressJob?.cancel()
    }

    /**
     * Selects the season holding the first episode whose id matches; returns false and changes
     * nothing when absent or no id is requested.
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

    private suspend fun loadPersonFilmography(personId: String) {
        // Entries are found by matching personId against name, here and in updatePersonEntry.
        val person = _credits.value.firstOrNull { it.name == personId } ?: return

        val cdnFetchUrl =
            when {
                // A supplied fetch URL wins; otherwise one is built from tmdbId when it is
                // positive.
                !person.fetchUrl.isNullOrBlank() -> person.fetchUrl
                person.tmdbId > 0 -> "https://cdn.example/v10/people/${person.tmdbId}.json"
                else -> null
            }
        // With no URL to fetch, the entry is marked not favorite and no request is made.
        if (cdnFetchUrl.isNullOrBlank()) {
            updatePersonEntry(personId) { it.copy(isFavorite = false) }
            return
        }

        val result = contentRepository.getCdnPersonDetailByUrl(cdnFetchUrl)
        result
            .onSuccess { graphql ->
                val built = buildPersonCredits(graphql, seriesId)
                updatePersonEntry(personId) {
                    it.copy(
                        filmography = built.filmography,
                        isLoadingDetail = false,
                        photoUrl = graphql.photoUrl,
                        birthplace = graphql.birthplace,
                        starMeter = graphql.starMeter,
                        isFavorite = graphql.isFavorite,
                    )
                }
            }.onFailure { e ->
                Log.e(
                    "SeriesDetailViewModel",
                    "Failed person filmography for ${person.name}",
                    e,
                )
                updatePersonEntry(personId) { it.copy(isFavorite = false) }
            }
    }

    /**
     * Does nothing when no entry matches. Builds a new list rather than mutating in place, since
     * StateFlow emits only when assigned a value that is not equal to the current one.
     */
    private fun updatePersonEntry(
        personId: String,
        transform: (PersonFilmography) -> PersonFilmography,
    ) {
        val list = _credits.value.toMutableList()
        val idx = list.indexOfFirst { it.name == personId }
        if (idx == -1) return
        list[idx] = transform(list[idx])
        _credits.value = list
    }

    fun refreshSeriesProgress() {
        // loadEpisodeProgress needs a series id, so nothing is launched without one.
        val seriesId = seriesId ?: return
        val info = _seriesInfo.value ?: return
        viewModelScope.launch {
            loadEpisodeProgress(info)
        }
    }

    private fun refreshResumeEpisode() {
        val info = _seriesInfo.value
        // An explicit selection wins; only its season is re-synced, and the position is left
        // alone.
        if (selectedEpisodeId != null) {
            if (info != null) {
                selectSeasonContainingEpisode(info)
            }
            return
        }

        // No episode selected — find the episode with the most recent progress
        val info2 = _seriesInfo.value ?: return
        val progressMap = _progressByEpisode.value
        // Without any progress the current selection stays as it is.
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
                    ep.id.let { epId -> progressMap[epId] }?.let { prog -> Triple(s, ep, prog) }
                }.maxByOrNull { (_, _, prog) -> prog.lastWatchedAt ?: 0L } ?: return

        val (bestSeason, bestEpisode, bestProgress) = best

        // Finished = at least 93% watched or within 3 min of end
        val idx = allEpisodes.indexOfFirst { (_, ep) -> ep.id == bestEpisode.id }
        if (idx < 0) return
        val bestPos = bestProgress.positionMs
        val bestDur = bestProgress.durationMs
        // Worked example: 20-minute episode (1_200_000 ms) at 1_050_000 ms gives 0.875, below
        // 0.93, but 150_000 ms remain, so it still counts as finished.
        val bestPct = if (bestDur > 0) (bestPos.toFloat() / bestDur).coerceIn(0f, 1f) else 0f
        val remainingMs = if (bestDur > 0) (bestDur - bestPos) else 0L
        val isFinished = bestPct >= 0.93f || (bestDur > 0 && remainingMs < 180_000L)


        val autoAdvanceOwnerSeriesId = seriesId
        val (finalSeason, finalEpisode, finalPos) =
            if (isFinished && idx < allEpisodes.size - 1) {
                val (nextSeason, nextEp) = allEpisodes[idx + 1]
                val nextPos = 0L
                Triple(nextSeason, nextEp, nextPos)
            } else {
                val bestPos2 = run {
                    val epId = bestEpisode.id ?: ""
                    val repoPos =
                        watchProgressRepository.getProgress("episode", epId, autoAdvanceOwnerSeriesId, bestSeason.seasonNumber, bestEpisode.episodeNum)
                    val uiPos = bestPos
                    // Takes the larger of the map and repository positions, so a stale map entry
                    // cannot move playback backwards.
                    maxOf(uiPos, repoPos)
                }
                Triple(bestSeason, bestEpisode, bestPos2)
            }
        _selectedSeason.value = finalSeason
        _selectedEpisodeId.value = finalEpisode.id
        _positionMs.value = finalPos

    }

    private fun loadSeriesRails(crewUrl: String?, alsoWatchedUrl: String?) {
        val crew = cleanUrl(crewUrl?.takeIf { it.isNotBlank() })
        val aw = cleanUrl(alsoWatchedUrl?.takeIf { it.isNotBlank() })
        Log.d("SeriesDetailViewModel", "Loading series rails crew=$crew aw=$aw")
        if (crew != null) {
            viewModelScope.launch {
            }
        }
        if (aw != null) {
            viewModelScope.launch {
            }
        }
    }
}
