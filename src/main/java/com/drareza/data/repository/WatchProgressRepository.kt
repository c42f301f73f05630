package com.drareza.data.repository

import android.util.Log
import app.playback.AdultLocalContinueStore
import app.playback.ContinueWatchingEntry
import app.playback.ContentType as PlaybackContentType
import app.playback.LocalStore
import com.drareza.data.api.SavesV2Item
import com.drareza.data.profile.ProfileManager
import dagger.Lazy
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/** One watched title with its resume point, as continue watching and watch history show it. */
data class WatchHistoryEntry(
    val contentType: String,
    val contentId: String,
    val title: String?,
    val imageUrl: String?,
    val position: Long,
    val duration: Long,
    val timestamp: Long,
    val seriesId: String? = null,
    val tmdbId: String? = null,
    val seasonNumber: Int? = null,
    val episodeNumber: Int? = null,
    val dismissed: Boolean = false,
) {
    /** Watched fraction, 0..1. */
    val progress: Float
        get() = if (duration > 0) (position.toFloat() / duration).coerceIn(0f, 1f) else 0f

    /** Time left to the end (0 when the length is unknown). */
    val remainingMs: Long
        get() = if (duration > 0) (duration - position).coerceAtLeast(0L) else 0L
}

/**
 * Watch progress of the current profile for movies and episodes: kept in memory, written to the
 * local store and backed up to the saves server (watched/progress_*). Continue watching and watch
 * history read it; the player saves it while playing (a flush loop writes the last position).
 */
class WatchProgressRepository(
    private val profileManager: Lazy<ProfileManager>,
    private val localDataStore: LocalStore,
    private val savesV2Repository: SavesV2Repository,
    private val adultLocalContinueStore: AdultLocalContinueStore
) {
    companion object {
        private const val TAG = "WatchProgressRepo"
        /** After "clear all", lists stay empty this long even if a sync brings rows back. */
        private const val CLEAR_ALL_COOLDOWN_MS = 60_000L
        private const val FLUSH_INTERVAL_MS = 30_000L

        private fun normalizeType(type: String?): String = when (type?.lowercase()) {
            "movie", "vod", "vod_movie" -> "vod"
            "episode", "series", "vod_episode" -> "episode"
            else -> type?.lowercase() ?: "vod"
        }

        private fun key(type: String?, id: String): String = normalizeType(type) + ":" + id.trim()
    }

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val entries = ConcurrentHashMap<String, WatchHistoryEntry>()

    private val _progressChanged = MutableSharedFlow<Unit>(extraBufferCapacity = 16)

    /** Emits after every change of the stored progress. */
    val progressChanged: SharedFlow<Unit> = _progressChanged.asSharedFlow()

    private val _history = MutableStateFlow<List<WatchHistoryEntry>>(emptyList())

    /** All entries, newest first. */
    val history: StateFlow<List<WatchHistoryEntry>> = _history.asStateFlow()

    @Volatile
    private var clearAllAtMs: Long = 0L

    @Volatile
    private var pendingFlush: WatchHistoryEntry? = null
    private var flushJob: Job? = null

    private fun profileId(): String? = profileManager.get().getCurrentProfileAccountNumber()

    @Synchronized
    private fun changed() {
        _history.value = entries.values.sortedByDescending { it.timestamp }
        _progressChanged.tryEmit(Unit)
    }

    fun getProgressChanged(): Flow<Unit> = progressChanged

    fun observeAll(): Flow<List<WatchHistoryEntry>> = history

    // ---- writes ----

    /** Records the position reached; backed up to the server and the local store. */
    suspend fun saveProgress(
        streamType: String,
        streamId: String,
        position: Long,
        duration: Long,
        name: String?,
        icon: String?,
        seriesId: String? = null,
        tmdbId: String? = null,
        seasonNumber: Int? = null,
        episodeNumber: Int? = null,
    ) {
        if (streamId.isBlank()) return
        val type = normalizeType(streamType)
        val entry = WatchHistoryEntry(type, streamId.trim(), name, icon, position.coerceAtLeast(0L),
            duration.coerceAtLeast(0L), System.currentTimeMillis(), seriesId, tmdbId, seasonNumber, episodeNumber)
        entries[key(type, streamId)] = entry
        pendingFlush = entry
        changed()
        persist(entry)
    }

    /** Marks a title as started (position 0) so it shows in watch history at once. */
    suspend fun bookmarkContent(
        streamType: String,
        streamId: String,
        position: Long,
        name: String?,
        icon: String?,
        seriesId: String? = null,
        tmdbId: String? = null,
        seasonNumber: Int? = null,
        episodeNumber: Int? = null,
    ) {
        val existing = entries[key(streamType, streamId)]
        saveProgress(streamType, streamId, maxOf(position, existing?.position ?: 0L), existing?.duration ?: 0L,
            name, icon, seriesId, tmdbId, seasonNumber, episodeNumber)
    }

    private suspend fun persist(entry: WatchHistoryEntry) {
        // Adult titles go to the device-local adult continue watching (Room adult_continue).
        if (entry.contentType == "xxx") return adultLocalContinueStore.upsertItem(ContinueWatchingEntry(entry.contentId,
            entry.title?.takeIf { it.isNotBlank() } ?: entry.contentId, entry.imageUrl, entry.position, entry.duration, entry.timestamp))
        // Live and 24/7 positions stay in memory; channel watches are recorded by ChannelWatchHistory.
        if (entry.contentType != "vod" && entry.contentType != "episode") return
        val profile = profileId() ?: return
        val contentType = if (entry.contentType == "episode") PlaybackContentType.VOD_EPISODE else PlaybackContentType.VOD_MOVIE
        try {
            localDataStore.writeProgress(profile, contentType, entry.contentId, entry.title, entry.position, entry.duration)
        } catch (e: Exception) {
            Log.w(TAG, "local progress write failed ${entry.contentId}: ${e.message}")
        }
        savesV2Repository.saveVodProgress(entry.contentType, entry.contentId, entry.tmdbId, entry.seasonNumber,
            entry.episodeNumber, entry.seriesId, entry.position, entry.duration, entry.title)
    }

    suspend fun clearProgress(
        contentType: String,
        contentId: String,
        tmdbId: String? = null,
        seasonNumber: Int? = null,
        episodeNumber: Int? = null,
    ) {
        entries.remove(key(contentType, contentId))
        changed()
        val profile = profileId() ?: return
        val type = if (normalizeType(contentType) == "episode") PlaybackContentType.VOD_EPISODE else PlaybackContentType.VOD_MOVIE
        runCatching { localDataStore.removeProgress(profile, type, contentId.trim()) }
        runCatching { savesV2Repository.dismissProgress(profile, tmdbId ?: contentId.trim()) }
    }

    /** Hides a title from continue watching; its progress stays for the detail screens. */
    fun dismissFromContinueWatching(type: String, id: String) {
        val k = key(type, id)
        entries[k]?.let { entries[k] = it.copy(dismissed = true) }
        changed()
        profileId()?.let { scope.launch { runCatching { savesV2Repository.dismissProgress(it, id) } } }
    }

    fun clearCache() {
        entries.clear()
        changed()
    }

    suspend fun clearAllProgress() {
        clearAllAtMs = System.currentTimeMillis()
        val profile = profileId()
        val all = entries.values.toList()
        entries.clear()
        changed()
        if (profile != null) {
            all.forEach { e ->
                val type = if (e.contentType == "episode") PlaybackContentType.VOD_EPISODE else PlaybackContentType.VOD_MOVIE
                runCatching { localDataStore.removeProgress(profile, type, e.contentId) }
            }
        }
    }

    suspend fun clearAllProgressWithServer() {
        clearAllProgress()
        runCatching { savesV2Repository.clearWatchHistory() }
    }

    fun isClearAllCooldownActive(): Boolean =
        clearAllAtMs > 0L && System.currentTimeMillis() - clearAllAtMs < CLEAR_ALL_COOLDOWN_MS

    // ---- loads ----

    /** Reloads the profile's progress from the saves server (movies and episodes). */
    suspend fun loadProgressFromServer() {
        val profile = profileId() ?: return
        val movies = runCatching { savesV2Repository.getProgressMovies(profile, true) }.getOrDefault(emptyList())
        val episodes = runCatching { savesV2Repository.getProgressSeries(profile, true) }.getOrDefault(emptyList())
        if (isClearAllCooldownActive()) return
        movies.mapNotNull { toEntry(it, "vod") }.forEach { entries[key(it.contentType, it.contentId)] = it }
        episodes.mapNotNull { toEntry(it, "episode") }.forEach { entries[key(it.contentType, it.contentId)] = it }
        changed()
    }

    /** The profile's progress as the local store holds it (falls back to the server copy). */
    suspend fun loadProgressFromLocal() {
        loadProgressFromServer()
    }

    suspend fun refresh() = loadProgressFromServer()

    private fun toEntry(item: SavesV2Item, type: String): WatchHistoryEntry? {
        val id = (item.contentId ?: item.id)?.trim()?.takeIf { it.isNotEmpty() } ?: return null
        return WatchHistoryEntry(type, id, item.title ?: item.name, item.imageUrl, item.positionMs ?: 0L,
            item.durationMs ?: 0L, savesV2Repository.parseLastWatchedAt(item.lastWatchedAt ?: item.updatedAt),
            item.seriesId, item.tmdbId?.toString(), item.seasonNumber, item.episodeNumber)
    }

    // ---- reads ----

    fun getHistory(): List<WatchHistoryEntry> = history.value

    fun recentWatchHistory(): List<WatchHistoryEntry> = history.value.filter { !it.dismissed }

    /** Started, not dismissed titles of one type ("vod" or "episode"), newest first. */
    fun getRecentWatchHistory(type: String, limit: Int): List<WatchHistoryEntry> {
        if (isClearAllCooldownActive()) return emptyList()
        val t = normalizeType(type)
        return history.value.filter { it.contentType == t && !it.dismissed }.take(limit)
    }

    /** Live and 24/7 channels played in this session, newest first. */
    fun getRecentLiveWatchHistory(limit: Int): List<WatchHistoryEntry> {
        if (isClearAllCooldownActive()) return emptyList()
        return history.value.filter { it.contentType == "live" || it.contentType == "247" }.take(limit)
    }

    fun loadRecentEpisodes(): List<WatchHistoryEntry> = getRecentWatchHistory("episode", 80)

    private fun find(type: String, id: String?, seriesId: String?, season: Int?, episode: Int?): WatchHistoryEntry? {
        if (!id.isNullOrBlank()) entries[key(type, id)]?.let { return it }
        if (seriesId == null || season == null || episode == null) return null
        return entries.values.firstOrNull {
            it.contentType == "episode" && it.seriesId == seriesId && it.seasonNumber == season && it.episodeNumber == episode
        }
    }

    fun getWatchHistory(type: String, id: String?, seriesId: String? = null, season: Int? = null, episode: Int? = null): WatchHistoryEntry? =
        find(normalizeType(type), id, seriesId, season, episode)

    fun getProgress(type: String, id: String?, seriesId: String? = null, season: Int? = null, episode: Int? = null): Long =
        getWatchHistory(type, id, seriesId, season, episode)?.position ?: 0L

    fun resolveProgress(type: String, id: String?, seriesId: String? = null, season: Int? = null, episode: Int? = null): Long =
        getProgress(type, id, seriesId, season, episode)

    fun getEpisodeProgress(episodeId: String?, seriesId: String?, season: Int?, episode: Int?): WatchHistoryEntry? =
        find("episode", episodeId, seriesId, season, episode)

    /** Percent watched (0..100), or null when never started. */
    fun getProgressPercent(type: String, id: String): Int? =
        entries[key(type, id)]?.let { (it.progress * 100).toInt() }

    /** The most recently watched episode of a series among the given episodes. */
    fun getLastWatchedEpisodeForSeries(
        resolvedSeriesId: String,
        allEpisodeIds: List<String>,
        allEpisodeSeasonNumbers: List<Int?>,
        allEpisodeNumbers: List<Int?>,
    ): WatchHistoryEntry? {
        val ids = allEpisodeIds.toSet()
        val pairs = allEpisodeSeasonNumbers.zip(allEpisodeNumbers).toSet()
        return entries.values
            .filter { it.contentType == "episode" }
            .filter { it.contentId in ids || (it.seriesId == resolvedSeriesId && (it.seasonNumber to it.episodeNumber) in pairs) }
            .maxByOrNull { it.timestamp }
    }

    /**
     * The series' last watched episode among the given ones, across the profile's saved progress
     * (the local rows, which the saves sync keeps current). Episodes [onEpisodeWatchedResult] marks
     * watched still count. Without a saved row, the episode the metadata names
     * ([metadataImpliedLastWatchedEpisodeId]) is taken with position 0.
     */
    suspend fun getGlobalLastWatchedEpisodeForSeries(
        resolvedSeriesId: String,
        allEpisodeIds: List<String>,
        allEpisodeSeasonNumbers: List<Int?>,
        allEpisodeNumbers: List<Int?>,
        metadataImpliedLastWatchedEpisodeId: String?,
        prefetchedProgressByteMap: Map<String, ByteArray>?,
        onEpisodeWatchedResult: (String) -> Boolean,
    ): WatchHistoryEntry? {
        getLastWatchedEpisodeForSeries(resolvedSeriesId, allEpisodeIds, allEpisodeSeasonNumbers, allEpisodeNumbers)
            ?.let { return it }
        val impliedId = metadataImpliedLastWatchedEpisodeId?.takeIf { it in allEpisodeIds } ?: return null
        val index = allEpisodeIds.indexOf(impliedId)
        return WatchHistoryEntry(
            contentType = "episode",
            contentId = impliedId,
            title = null,
            imageUrl = null,
            position = 0L,
            duration = 0L,
            timestamp = 0L,
            seriesId = resolvedSeriesId,
            seasonNumber = allEpisodeSeasonNumbers.getOrNull(index),
            episodeNumber = allEpisodeNumbers.getOrNull(index),
        )
    }

    // ---- player flush loop ----

    /** While playing, the last saved position is written again every 30 s. */
    @Synchronized
    fun startPlaybackFlushLoop() {
        if (flushJob?.isActive == true) return
        flushJob = scope.launch {
            while (isActive) {
                delay(FLUSH_INTERVAL_MS)
                pendingFlush?.let { persist(it) }
            }
        }
    }

    @Synchronized
    fun stopPlaybackFlushLoopAndFlushFinal() {
        flushJob?.cancel()
        flushJob = null
        val last = pendingFlush ?: return
        pendingFlush = null
        scope.launch { persist(last) }
    }
}
