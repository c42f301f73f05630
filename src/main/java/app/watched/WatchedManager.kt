/*
 * Keeps an in-memory list of watched items for the current profile, rebuilt from local progress
 * rows and extended by explicit marks. loadWatched runs on a background scope, turns each finished
 * or flagged row into a WatchedItem, and swaps the list in under the mutex. markWatched shows an
 * item at once and records its key in persistedKeys, then writes the flag to the local store and
 * undoes both if the write throws. persistedKeys lets a later load keep such marked items until
 * the store's rows return them.
 */
package app.watched

import app.catalog.ContentIds
import app.playback.ContentType
import app.playback.LocalStore
import com.drareza.data.profile.ProfileManager
import dagger.Lazy
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class WatchedManager(
    private val profileManager: Lazy<ProfileManager>,
    private val localDataStore: LocalStore
) {
    /**
     * SupervisorJob keeps one failed load from cancelling the scope, so later loadWatched calls
     * can still launch.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    /**
     * After a load, holds rows newest first, then marked items still awaiting a matching row;
     * markWatched appends to the end.
     */
    internal val _watchedState = MutableStateFlow(emptyList<WatchedItem>())
    val watchedFlow: StateFlow<List<WatchedItem>> = _watchedState.asStateFlow()
    /** "TYPE:id" keys of items marked watched since the last load, or not yet found by a load. */
    internal val persistedKeys = mutableSetOf<String>()
    /**
     * Guards each write of _watchedState together with persistedKeys, so a load's merge and a
     * mark's add or rollback do not interleave.
     */
    private val mutex = Mutex()

    fun isWatched(id: String, type: MediaType): Boolean {
        // Both id and type must match, so the same id under another type does not count.
        if (_watchedState.value.any { it.id == id && it.type == type }) return true

        // For episodes, also check the id rebuilt from its parsed parts.
        if (type == MediaType.EPISODE && !id.isBlank()) {
            val key = ContentIds.parseEpisodeKey(id)
            if (key != null) {
                // When the parsed parts rebuild to a different id, that id is looked up too; a
                // rebuild equal to the input adds nothing.
                val fallbackId = ContentIds.buildEpisodeId(key.season, key.episode, key.seriesUid)
                if (fallbackId != id && _watchedState.value.any { it.id == fallbackId && it.type == type }) return true
            }
        }
        return false
    }

    fun getTimeAgo(id: String, type: MediaType): String? {
        val item = _watchedState.value.firstOrNull { it.id == id && it.type == type } ?: return null
        val diff = System.currentTimeMillis() - item.watchedAt
        val seconds = diff / 1000
        val minutes = seconds / 60
        val hours = minutes / 60
        val days = hours / 24
        val weeks = days / 7
        // Months are 30-day blocks, so 28 days gives weeks 4 and months 0, reported as 4 weeks
        // ago.
        val months = days / 30
        return when {
            seconds < 60 -> "Just now"
            minutes < 60 -> if (minutes == 1L) "1 min ago" else "$minutes mins ago"
            hours < 24 -> if (hours == 1L) "1 hour ago" else "$hours hours ago"
            days < 7 -> if (days == 1L) "Yesterday" else "$days days ago"
            // Reached for 7 to 29 days: 10 days gives weeks 1 and "1 week ago", while 45 days
            // gives months 1 and falls to the next branch.
            months < 1 -> if (weeks == 1L) "1 week ago" else "$weeks weeks ago"
            months < 12 -> if (months == 1L) "1 month ago" else "$months months ago"
            else -> {
                // Years count 12 such months, so 400 days is 13 months and "1 year ago".
                val years = months / 12
                if (years == 1L) "1 year ago" else "$years years ago"
            }
        }
    }

    /** Saved progress changed: the marks that come from finished progress are read again. */
    fun invalidate() = loadWatched()

    fun loadWatched() {
        scope.launch {
            // Without a current profile account number nothing is loaded and the list stays as it
            // was.
            val accountNumber = profileManager.get().currentProfileAccountNumber ?: return@launch
            try {
                val rows = localDataStore.getContinueWatchingList(accountNumber)
                val items = mutableListOf<WatchedItem>()
                for (row in rows) {
                    val contentId = row.contentId
                    // The row's last activity time becomes watchedAt, which orders the list and
                    // feeds getTimeAgo.
                    val watchedAt = row.lastAt
                    val item = when (row.contentType) {
                        "vod_movie", "vod_episode" -> {
                            // A missing position or duration counts as zero, and a zero duration
                            // never counts as completed.
                            val pos = row.posMs ?: 0L
                            val dur = row.durMs ?: 0L
                            // VOD rows count as watched when playback reached the completion
                            // threshold or their stored watched flag is set. Other rows rely on
                            // their stored watched flag.
                            if (!row.watched && !isCompleted(pos, dur)) null
                            else {
                                val type = if (row.contentType == "vod_movie") MediaType.MOVIE else MediaType.EPISODE
                                WatchedItem(contentId, type, watchedAt)
                            }
                        }
                        else -> {
                            if (!row.watched) null
                            else {
                                // Flagged rows whose content type mediaTypeOf does not know are
                                // skipped.
                                val type = mediaTypeOf(row.contentType)
                                if (type != null) WatchedItem(contentId, type, watchedAt) else null
                            }
                        }
                    }
                    if (item != null) items.add(item)
                }
                val sorted = items.sortedByDescending { it.watchedAt }
                mutex.withLock {
                    // A fresh load replaces the list, but items marked since the previous load
                    // that these rows do not hold yet are kept with their keys; other keys are dropped.
                    val pending = _watchedState.value.filter { old ->
                        "${old.type.name}:${old.id}" in persistedKeys &&
                            sorted.none { it.type == old.type && it.id == storedId(old) }
                    }
                    _watchedState.value = sorted + pending
                    // Keys whose rows have arrived are dropped, so from then on the loaded item
                    // alone stands for them.
                    persistedKeys.retainAll(pending.map { "${it.type.name}:${it.id}" }.toSet())
                }
            } catch (e: Exception) {
                // On any failure the previous list and keys stay untouched.
                android.util.Log.e("WatchedManager", "Failed to load watched from local DB", e)
            }
        }
    }

    /**
     * Returns true when the item is already watched or marked, and false when there is no profile
     * or the store write throws.
     */
    suspend fun markWatched(id: String, type: MediaType): Boolean {
        if (isWatched(id, type)) return true
        val key = "${type.name}:$id"
        if (persistedKeys.contains(key)) return true

        val accountNumber = profileManager.get().currentProfileAccountNumber
        if (accountNumber == null) {
            android.util.Log.w("WatchedManager", "No profile account number — cannot persist watched: $id")
            return false
        }

        val watchedAt = System.currentTimeMillis()
        val item = WatchedItem(id, type, watchedAt)
        // The item is shown before the store write, so collectors of watchedFlow and isWatched see
        // it at once.
        mutex.withLock {
            _watchedState.value = _watchedState.value + listOf(item)
            persistedKeys.add(key)
        }

        try {
            val contentId = when (type) {
                // Movies and series are stored under a catalog id built from the given id;
                // storedId repeats this mapping so loads can match them.
                MediaType.MOVIE, MediaType.SERIES -> ContentIds.buildCatalogId(id)
                MediaType.EPISODE, MediaType.LIVE, MediaType.FAST -> id
            }
            val dbType = when (type) {
                MediaType.MOVIE -> ContentType.VOD_MOVIE
                MediaType.SERIES -> ContentType.VOD_TV
                MediaType.EPISODE -> ContentType.VOD_EPISODE
                MediaType.LIVE -> ContentType.LINEAR
                MediaType.FAST -> ContentType.FAST_TV
            }
            localDataStore.setWatchedFlag(accountNumber, dbType, contentId, watchedAt)
            return true
        } catch (e: Exception) {
            android.util.Log.e("WatchedManager", "Failed to persist watched locally: $id", e)
            mutex.withLock {
                // Rollback removes this exact item by equality, timestamp included, and its key,
                // so isWatched turns false again.
                _watchedState.value = _watchedState.value.filter { it != item }
                persistedKeys.remove(key)
            }
            return false
        }
    }

    /** Id under which markWatched stores the item locally. */
    private fun storedId(item: WatchedItem): String = when (item.type) {
        MediaType.MOVIE, MediaType.SERIES -> ContentIds.buildCatalogId(item.id)
        else -> item.id
    }

    companion object {
        /** Media type of a local progress row's wire content type; null for kinds without a watched mark. */
        internal fun mediaTypeOf(contentType: String): MediaType? = when (contentType) {
            "vod_movie" -> MediaType.MOVIE
            "vod_tv" -> MediaType.SERIES
            "vod_episode" -> MediaType.EPISODE
            "linear" -> MediaType.LIVE
            "fast_tv", "fast_sport" -> MediaType.FAST
            else -> null
        }

        fun isCompleted(positionMs: Long, durationMs: Long): Boolean {
            if (durationMs <= 0L) return false
            // Completed means at least 93 percent of the duration: 93000 of 100000 ms gives 93 and
            // counts, 92999 gives 92.999 and does not.
            return (positionMs.toFloat() / durationMs.toFloat()) * 100f >= 93f
        }
    }
}
