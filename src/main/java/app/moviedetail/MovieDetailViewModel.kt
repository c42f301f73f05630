/*
 * Holds the state behind a movie detail screen as StateFlows and turns crew and cast data into
 * rows of people with filmographies. Structured crew goes through buildCrewItems, and a
 * comma-separated cast string goes through publishCastMembers and enrichCastDetails. Both paths
 * end in applyCrewItems, which publishes PersonFilmography rows in castMembers and then loads each
 * filmography inside loadJob. Each load patches its row by name through updateMemberByName. Watch
 * progress is looked up under a primary id, then a server id, and the init block re-resolves
 * playback each time the progress repository reports a change.
 */
package app.moviedetail

import android.content.Context
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.catalog.ImageUrls
import app.compose.util.buildPersonCredits
import app.compose.util.resolveTmdbId
import app.watched.WatchedManager
import com.drareza.data.repository.ActivityTracker
import com.drareza.data.repository.ContentRepository
import com.drareza.data.repository.CredentialsManager
import com.drareza.data.repository.WatchProgressRepository
import com.drareza.data.repository.searchAll
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class MovieDetailViewModel(
    appContext: Context,
    val contentRepository: ContentRepository,
    val credentialsManager: CredentialsManager,
    val favoritesManager: favorites.FavoritesManager,
    val watchProgressRepository: WatchProgressRepository,
    val watchedManager: WatchedManager,
    val activityTracker: ActivityTracker
) : ViewModel() {

    companion object {
        /**
         * Both patterns capture a person's numeric id, one from a people JSON path and one from a
         * thumbnail file name.
         */
        private val peoplePathPattern = Regex("""/people/(\d+)\.json""")
        private val thumbnailPattern = Regex("""/(\d+)_people_thumbnail_""")

        /**
         * Appends a person only if its trimmed, lowercased name is new to seenRoleKeys, and drops
         * blank names. When no thumbnail or fetch URL is given, they are built from the resolved
         * id if it is above 0, and stay null otherwise. Because the key ignores role, "Ana" as
         * Director followed by "ana" as an actor yields one entry with the Director role.
         */
        private fun ArrayList<MovieCastMember>.addPersonIfNew(
            seenRoleKeys: LinkedHashSet<String>,
            name: String,
            role: String?,
            fetchUrl: String?,
            tmdbIdFromDb: Int?,
            thumbnailUrl: String?
        ) {
            val normalizedName = name.trim()
            if (normalizedName.isEmpty()) return

            val roleKey = normalizedName.lowercase()

            // LinkedHashSet.add returns false for a key already present, so a repeated name stops
            // here before any lookup or allocation.
            if (!seenRoleKeys.add(roleKey)) return

            val resolvedTmdbId = resolveTmdbId(tmdbIdFromDb, fetchUrl, thumbnailUrl)
            val resolvedImageUrl = when {
                !thumbnailUrl.isNullOrBlank() -> thumbnailUrl
                resolvedTmdbId > 0 -> ImageUrls.peopleThumbnailUrl(resolvedTmdbId)
                else -> null
            }
            val resolvedFetchUrl = when {
                !fetchUrl.isNullOrBlank() -> fetchUrl
                resolvedTmdbId > 0 -> "https://cdn.example/v10/people/$resolvedTmdbId.json"
                else -> null
            }

            add(
                MovieCastMember(
                    tmdbId = resolvedTmdbId,
                    name = normalizedName,
                    role = role,
                    imageUrl = resolvedImageUrl,
                    fetchUrl = resolvedFetchUrl
                )
            )
        }
    }

    /**
     * loadJob is the filmography batch started by applyCrewItems. It is cancelled when a new batch
     * starts and in onCleared.
     */
    var loadJob: Job? = null
    var movieLoadJob: Job? = null

    private val _movieData = MutableStateFlow<com.drareza.data.model.MovieData?>(null)
    val movieData = _movieData

    private val _isFavorite = MutableStateFlow(false)
    val isFavorite = _isFavorite

    private val _playUrl = MutableStateFlow<String?>(null)
    val errorMessage = _playUrl

    private val _isWatched = MutableStateFlow(false)
    val watchedStateFlow = _isWatched.asStateFlow()

    private val _myCast = MutableStateFlow<List<MovieCastMember>>(emptyList())
    val castFlow = _myCast.asStateFlow()

    private val _relatedList = MutableStateFlow<List<com.drareza.data.model.VodMovie>>(emptyList())
    val recommendations = _relatedList

    private val _isFavoriteState = MutableStateFlow(false)
    val isRecommendationsLoading = _isFavoriteState

    val pendingUrl = MutableStateFlow<String?>(null)

    private val _isWatchedState = MutableStateFlow(false)

    val autoPlay = MutableStateFlow(true)

    private val _resumeProgress = MutableStateFlow<com.drareza.data.repository.WatchHistoryEntry?>(null)
    val watchHistory = _resumeProgress.asStateFlow()

    val castMembers = MutableStateFlow<List<PersonFilmography>>(emptyList())
    val contentRows = castMembers.asStateFlow()

    val crewMembers = MutableStateFlow<List<MovieCastMember>>(emptyList())
    /**
     * toggleFavorite prefers this id over the movie's own tmdbId. Filmography loads do the reverse
     * and use it only when the movie's id is blank or absent.
     */
    var fallbackTmdbId: String? = null

    val isExpanded = MutableStateFlow(false)
    val isRowsLoading = isExpanded.asStateFlow()

    val isLoading = MutableStateFlow(false)

    // Favourites of the profile (My TV)
    val myTvItems = favoritesManager.favorites

    // Expose watched items
    val watchedItems = watchedManager.watchedFlow

    /**
     * Returns one item per input, in the same order. Items that already have both an id and an
     * image pass through unchanged. A name search runs only for items without an id, one call at a
     * time. Example: id 0 with no image, and the search finds 42, gives id 42 with the thumbnail
     * for 42. If the search finds nothing, the copy keeps id 0 and a null image.
     */
    internal suspend fun enrichCastDetails(castItems: ArrayList<MovieCastMember>): List<MovieCastMember> {
        val enriched = ArrayList<MovieCastMember>(castItems.size)

        castItems.forEach { item ->
            val hasUsableImage = !item.imageUrl.isNullOrBlank()
            val hasTmdbId = item.tmdbId > 0

            if (hasTmdbId && hasUsableImage) {
                enriched.add(item)
                return@forEach
            }

            var resolvedTmdbId = item.tmdbId
            var resolvedImageUrl = item.imageUrl

            if (!hasTmdbId) {
                val searchId = searchPersonId(item.name)
                if (searchId > 0) {
                    resolvedTmdbId = searchId
                }
            }

            if (resolvedTmdbId > 0 && resolvedImageUrl.isNullOrBlank()) {
                resolvedImageUrl = ImageUrls.peopleThumbnailUrl(resolvedTmdbId)
            }

            enriched.add(
                item.copy(
                    tmdbId = resolvedTmdbId,
                    imageUrl = resolvedImageUrl
                )
            )
        }

        return enriched
    }

    /**
     * Takes the first person result whose name matches exactly, ignoring case. A failed request or
     * no exact match returns 0, which callers treat as no id.
     */
    private suspend fun searchPersonId(name: String): Int {
        val response = contentRepository.searchAll(name, 8).getOrNull()
        val person = response?.results?.people?.firstOrNull { it.name.equals(name, ignoreCase = true) }
        return person?.id ?: 0
    }

    /**
     * The checks run in order: placeholder URLs go to credentialsManager, media-origin URLs are
     * rewritten to the vauth path, and any other non-blank URL is returned as is. The movie hash
     * is consulted only when there is no raw URL.
     */
    internal fun resolveFinalStreamUrl(rawPlayUrl: String?, movieHash: String?): String? {
        val rawUrl = rawPlayUrl?.takeIf { it.isNotBlank() }
        if (rawUrl != null) {
            if (rawUrl.contains("{osp")) {
                return credentialsManager.resolvePlayUrl(rawUrl)
            }

            if (rawUrl.contains("media-origin.example", ignoreCase = true)) {
                // A malformed URL gives a null slug, so the result is null rather than the raw
                // URL. Example: the path /a/b/xyz.m3u8 gives the slug xyz.
                val slug = (try { java.net.URL(rawUrl).path } catch (e: Exception) { null })
                    ?.split("/")
                    ?.filter { it.isNotBlank() }
                    ?.lastOrNull()
                    ?.removeSuffix(".mp4")
                    ?.removeSuffix(".m3u8")
                    ?.takeIf { it.isNotBlank() }
                return if (slug != null) "https://stream.example/vauth/$slug" else null
            }

            return rawUrl
        }

        val fallbackHash = movieHash?.takeIf { it.isNotBlank() }
        // A hash is used only if it is not the literal "mp4" and is at least 50 characters long.
        // Any shorter hash yields null.
        if (fallbackHash != null && !fallbackHash.equals("mp4", ignoreCase = true) && fallbackHash.length >= 50) {
            return "https://stream.example/vauth/$fallbackHash"
        }

        return null
    }

    /**
     * Directors are added before cast, with one shared seenRoleKeys set. A person who both directs
     * and acts therefore keeps the Director role.
     */
    internal fun buildCrewItems(crew: com.drareza.data.model.CdnMovieCrew): ArrayList<MovieCastMember> {
        val items = arrayListOf<MovieCastMember>()
        val seenRoleKeys = linkedSetOf<String>()

        crew.directors.forEach { director ->
            items.addPersonIfNew(
                seenRoleKeys = seenRoleKeys,
                name = director.name,
                role = "Director",
                fetchUrl = director.fetchUrl,
                tmdbIdFromDb = director.tmdbId,
                thumbnailUrl = director.imageUrl
            )
        }

        crew.cast.forEach { member ->
            items.addPersonIfNew(
                seenRoleKeys = seenRoleKeys,
                name = member.name,
                role = member.character,
                fetchUrl = member.fetchUrl,
                tmdbIdFromDb = member.tmdbId,
                thumbnailUrl = member.imageUrl
            )
        }

        return items
    }

    internal fun applyCrewItems(items: List<MovieCastMember>) {
        // An empty list clears the rows and returns before loadJob is touched. Any batch already
        // running keeps going, but its updates find no row.
        if (items.isEmpty()) {
            castMembers.value = emptyList()
            return
        }
        castMembers.value = items.map { item ->
            val role = item.role?.takeIf { it.isNotBlank() } ?: "Actor"
            PersonFilmography(
                tmdbId = item.tmdbId,
                name = item.name,
                role = role,
                isDirector = role.equals("Director", ignoreCase = true),
                imageUrl = item.imageUrl?.takeIf { it.isNotBlank() }
                    ?: item.tmdbId.takeIf { it > 0 }?.let { ImageUrls.peopleThumbnailUrl(it) },
                movies = emptyList(),
                series = emptyList(),
                isLoading = false,
                isFullyLoaded = false,
                fetchUrl = item.fetchUrl
            )
        }
        // The previous batch is cancelled first, so older loads stop instead of patching rows that
        // share a name with the new list.
        loadJob?.cancel()
        // Loads the filmographies of the new members in the background.
        loadJob = viewModelScope.launch {
            // Filmographies load one after another, in row order, inside a single coroutine. The
            // list is the one read when the coroutine starts.
            castMembers.value.forEach { loadPersonFilmography(it.name) }
        }
    }

    /**
     * Only the first row with an exactly equal name is replaced. The list is copied so the
     * StateFlow receives a new, unequal value and emits. If no row has the name, nothing happens.
     */
    internal fun updateMemberByName(name: String, transform: (PersonFilmography) -> PersonFilmography) {
        val current = castMembers.value
        val index = current.indexOfFirst { it.name == name }
        if (index == -1) return
        val updated = ArrayList(current)
        updated[index] = transform(updated[index])
        castMembers.value = updated
    }

    /**
     * Candidate ids are the non-blank movieId, then serverMovieId if it is non-blank and
     * different. Each candidate is resolved and read, and the first history with a position or
     * duration above 0 wins. Example: movieId "" and serverMovieId "77" means only "77" is tried,
     * with a null primary id. If no candidate has progress, the value is reset to null.
     */
    internal suspend fun loadWatchProgress(movieId: String?, serverMovieId: String?) {
        val progressTarget = _resumeProgress
        val primaryId = movieId?.takeIf { it.isNotBlank() }
        val candidates = mutableListOf<String>()

        primaryId?.let(candidates::add)
        serverMovieId
            ?.takeIf { it.isNotBlank() && it != primaryId }
            ?.let(candidates::add)

        candidates.forEach { candidateId ->
            watchProgressRepository.resolveProgress("vod", candidateId, primaryId)
            val history = watchProgressRepository.getWatchHistory("vod", candidateId, primaryId)
            if (history != null && (history.position > 0L || history.duration > 0L)) {
                progressTarget.value = history
                return
            }
        }

        progressTarget.value = null
    }

    fun refreshCredits() {
        // Does nothing unless both fallbackTmdbId and movie data are set.
        val currentTmdbId = fallbackTmdbId ?: return
        val currentData = _movieData.value ?: return

        // The cast rows are built again from the movie's cast names.
        publishCastMembers(currentData.cast)
    }

    fun isWatched(movieId: String?, serverMovieId: String?): Boolean {
        // A blank movieId is skipped, but serverMovieId is checked whenever it is non-null. A
        // watched mark under either id gives true.
        return movieId?.takeIf { it.isNotBlank() }
            ?.let { watchedManager.isWatched(it, app.watched.MediaType.MOVIE) } == true ||
            (serverMovieId != null && watchedManager.isWatched(serverMovieId, app.watched.MediaType.MOVIE))
    }

    fun watchedDate(movieId: String?, serverMovieId: String?): String? {
        // The movieId's time-ago is preferred. The server id is used when movieId is blank or
        // gives null.
        return movieId?.takeIf { it.isNotBlank() }
            ?.let { watchedManager.getTimeAgo(it, app.watched.MediaType.MOVIE) }
            ?: serverMovieId?.let { watchedManager.getTimeAgo(it, app.watched.MediaType.MOVIE) }
    }

    init {
        // This coroutine lives as long as the progress flow keeps emitting and viewModelScope is
        // active.
        viewModelScope.launch {
            initialLoad()
        }
    }

    /**
     * Loads the full filmography for the cast member with the given name.
     * Uses the member's fetch URL, or the people URL built from its TMDB id.
     */
    internal suspend fun loadPersonFilmography(personName: String) {
        // The row is looked up when the load starts. If the rows were replaced in the meantime,
        // the load returns without doing anything.
        val person = castMembers.value.firstOrNull { it.name == personName } ?: return
        val resolvedPersonUrl = person.fetchUrl
            ?.takeIf { it.isNotBlank() }
            ?: person.tmdbId.takeIf { it > 0 }?.let { "https://cdn.example/v10/people/$it.json" }

        // Without any URL the row is still marked fully loaded, so the screen stops waiting for
        // it.
        if (resolvedPersonUrl.isNullOrBlank()) {
            updateMemberByName(personName) { it.copy(isLoading = false, isFullyLoaded = true) }
            return
        }

        try {
            contentRepository.getCdnPersonDetailByUrl(resolvedPersonUrl)
                .onSuccess { detail ->
                    val currentMovieTmdbId = (_movieData.value?.tmdbId?.takeIf { it.isNotBlank() } ?: fallbackTmdbId)
                    val fil = buildPersonCredits(detail, currentMovieTmdbId)
                    updateMemberByName(personName) {
                        it.copy(
                            movies = fil.movies, series = fil.series,
                            isLoading = false, isLoaded = true, isFullyLoaded = true,
                            imageUrl = it.imageUrl ?: detail.profileImageUrl?.takeIf { url -> url.isNotBlank() }
                        )
                    }
                    Log.i("MovieDetailViewModel", "\uD83C\uDFAC Person CDN filmography: ${fil.movies.size} movies, ${fil.series.size} series for $personName")
                }
                .onFailure { e ->
                    if (e is CancellationException) throw e
                    Log.e("MovieDetailViewModel", "Failed person CDN filmography for $personName", e)
                    updateMemberByName(personName) { it.copy(isLoading = false, isFullyLoaded = true) }
                }
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            Log.e("MovieDetailViewModel", "Error loading person CDN filmography for $personName", e)
            updateMemberByName(personName) { it.copy(isLoading = false, isFullyLoaded = true) }
        }
    }

    fun launchPersonLoad(name: String) {
        viewModelScope.launch { loadPersonFilmography(name) }
    }

    fun loadPersonFromUrl(fetchUrl: String?) {
        // Only URLs that start with http after trimming are loaded. Anything else returns with no
        // coroutine started.
        val resolved = fetchUrl?.trim()?.takeIf { it.startsWith("http", ignoreCase = true) } ?: return
        viewModelScope.launch {
            try {
                contentRepository.getCdnPersonDetailByUrl(resolved).onSuccess { detail ->
                    val currentMovieTmdbId = (_movieData.value?.tmdbId?.takeIf { it.isNotBlank() } ?: fallbackTmdbId)
                    val filmography = buildPersonCredits(detail, currentMovieTmdbId)
                    // Updates the crew member the URL describes once the filmography has titles.
                    val target = crewMembers.value
                        .firstOrNull { it.name.isNotBlank() && (it.fetchUrl?.trim() == resolved || (it.tmdbId > 0 && it.tmdbId == detail.id)) && (filmography.movies.any { m -> m.name.isNotBlank() } || filmography.series.any { s -> s.name.isNotBlank() }) }
                        ?.name
                    if (target != null) {
                        updateMemberByName(target) {
                            it.copy(
                                movies = filmography.movies,
                                series = filmography.series,
                                isLoading = false,
                                isLoaded = true,
                                isFullyLoaded = true,
                                imageUrl = it.imageUrl ?: ImageUrls.peopleThumbnailUrl(detail.id),
                                fetchUrl = it.fetchUrl ?: resolved
                            )
                        }
                    }
                    Log.i("MovieDetailViewModel", "\uD83C\uDFAC loadPersonFromUrl: Updated crew '$target' with ${filmography.movies.size} movies")
                }.onFailure { e ->
                    Log.e("MovieDetailViewModel", "Failed to load person from url $resolved", e)
                }
            } catch (e: Exception) {
                Log.e("MovieDetailViewModel", "Error loading person from url $resolved", e)
            }
        }
    }

    /**
     * Progress is read again whenever the repository reports a change (the compiled form's
     * progressChanged collector), so Resume and the poster bar follow the player.
     */
    private suspend fun initialLoad() {
        watchProgressRepository.progressChanged.collect { resolvePlayback() }
    }

    /** On resume: watched marks are reloaded and the saved position is resolved again. */
    fun refreshWatchProgress() {
        // Reloads the watched marks, then resolves playback again in a new coroutine.
        watchedManager.loadWatched()
        viewModelScope.launch { resolvePlayback() }
    }

    /**
     * The cast rows from the movie's cast names (CdnMovieDetail "c", comma separated): each name
     * becomes an actor whose TMDB id is found by a name search (enrichCastDetails), then the rows
     * are published and their filmographies load.
     */
    fun publishCastMembers(castNames: String?) {
        val items = ArrayList<MovieCastMember>()
        // Example: "a, b, ,a" gives the actors a and b. A null or all-blank string returns without
        // touching the existing rows, unlike an empty list passed to applyCrewItems.
        castNames?.split(",")?.map { it.trim() }?.filter { it.isNotEmpty() }?.distinct()?.forEach { name ->
            items.add(MovieCastMember(name = name, role = null, tmdbId = 0))
        }
        if (items.isEmpty()) return
        // Enrichment and publishing run in one coroutine, so the rows appear only after every name
        // search has finished.
        viewModelScope.launch { applyCrewItems(enrichCastDetails(items)) }
    }

    /** Loads the "also watched" rail at [railUrl] (CdnMovieDetail "aw"). */
    fun launchAlsoWatched(railUrl: String) {
        viewModelScope.launch { AlsoWatchedLoader(this@MovieDetailViewModel, railUrl).load() }
    }

    /** My TV pill and the Menu key: adds the shown movie to the favourites or removes it. */
    fun toggleFavorite() {
        val movie = _movieData.value ?: return
        // Without movie data or any id, nothing is saved.
        val id = fallbackTmdbId ?: movie.tmdbId ?: return
        viewModelScope.launch { saveMovieToLibrary(id, movie) }
    }

    /** Restart: the saved position of the movie is dropped before playing from the start. */
    fun clearWatchProgress(tmdbId: String?, movieId: String) {
        // The entry found by loadWatchProgress names the id the position was saved under.
        val saved = _resumeProgress.value
        // Resume state is cleared at once, before the repository call finishes.
        _resumeProgress.value = null
        viewModelScope.launch {
            // The id is taken in order from the saved entry's contentId, then tmdbId, then
            // movieId.
            watchProgressRepository.clearProgress("vod", saved?.contentId ?: tmdbId ?: movieId, tmdbId)
        }
    }

    override fun onCleared() {
        // Other coroutines in viewModelScope are cancelled by the ViewModel framework when it is
        // cleared.
        loadJob?.cancel()
    }
}
