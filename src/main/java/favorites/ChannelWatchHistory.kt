/*
 * Keeps an in-memory list of recently watched live and FAST channels, loaded from the local store
 * and added to as watches are saved. Each save goes through persistLiveWatch, which writes local
 * progress, caches the name, updates the list under lock, bumps the changes counter and then
 * records the watch through the saves repository. Watches reach that path directly from
 * recordWatch without tuneIn, from commitPendingWatch via a pipe-separated key, or from
 * commitIfStillCurrent after a 10 s wait and a currentChannelId check under mutex. Entries carry a
 * display category, LIVE_TV or STREAM_247.
 */
package favorites

import app.epg.ChannelNameCache
import app.playback.ContentIds
import app.playback.ContentType as PlaybackContentType
import app.playback.LocalStore as LocalDataStore
import android.util.Log
import com.drareza.data.favorites.ChannelWatchEntry
import com.drareza.data.profile.ProfileManager
import com.drareza.data.repository.SavesV2Repository
import dagger.Lazy
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Tracks and persists the user's 50 most recently watched channels
 * (LIVE TV, STREAM 24/7).
 */
class ChannelWatchHistory(
    val profileManager: Lazy<ProfileManager>,
    val localDataStore: LocalDataStore,
    internal val channelNameRegistry: ChannelNameCache,
    internal val savesV2Repository: SavesV2Repository
) {
    companion object {
        /**
         * addWatchEntry applies this cap to the whole recentWatches list across both categories,
         * not to each category separately.
         */
        const val MAX_ENTRIES_PER_CATEGORY = 50
    }

    /**
     * SupervisorJob keeps one failed save or reload from cancelling the scope's other coroutines.
     * All work launched here runs on the IO dispatcher.
     */
    internal val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    /**
     * Serialises the delayed commits in commitIfStillCurrent, so that no other such commit runs
     * between the currentChannelId check and the save that follows it.
     */
    internal val mutex = Mutex()
    /**
     * Newest first. It is guarded by lock because coroutines on the IO dispatcher change it.
     */
    internal val recentWatches = mutableListOf<ChannelWatchEntry>()
    internal val lock = Any()
    /**
     * Names cached per full watch key. commitPendingWatch prefers these over the name registry,
     * and it removes an entry only after a confirmed commit.
     */
    internal val pendingChannelNames = ConcurrentHashMap<String, String>()

    internal var pendingJob: kotlinx.coroutines.Job? = null
    /** Channel id the user is currently on (for stale debounce checks). */
    internal var currentChannelId: String? = null

    /**
     * Bumped after each completed save or reload. StateFlow conflates, so a collector may see only
     * the latest count after several quick bumps.
     */
    private val changeCounter = MutableStateFlow(0)
    val changes: StateFlow<Int> = changeCounter.asStateFlow()

    /**
     * Commits a pending watch identified by a `prefix|type|channelId` key.
     * When [confirmed], the cached channel name for the key is dropped afterwards.
     */
    suspend fun commitPendingWatch(profileId: String, watchKey: String, confirmed: Boolean) {
        // The key must split into exactly three parts. For example, p1|fast_tv|abc gives type
        // FAST_TV and channel abc. A channel id that contains a pipe yields more parts, and the
        // call then returns without saving.
        val parts = watchKey.split("|")
        if (parts.size != 3) return
        val typeKey = parts[1]
        val channelId = parts[2]
        // Unknown type keys end the call here, so keyToCategory below only ever receives one of
        // these three keys.
        val type = when (typeKey) {
            "linear" -> PlaybackContentType.LINEAR
            "fast_tv" -> PlaybackContentType.FAST_TV
            "fast_sport" -> PlaybackContentType.FAST_SPORT
            else -> return
        }
        // Null when ContentIds rejects the channel id. In that case nothing is written and the
        // pending name is kept.
        val record = buildLiveWatchRecord(profileId, type, channelId, confirmed) ?: return
        val channelName = pendingChannelNames[watchKey] ?: channelNameRegistry.resolveName(channelId, channelId)
        // record.contentId is the progress id produced by ContentIds, while the name fallback
        // looks up the raw channel id.
        persistLiveWatch(record.profileId, record.type, record.contentId, record.lastAtMs, channelName, keyToCategory(typeKey))
        if (confirmed) {
            pendingChannelNames.remove(watchKey)
        }
    }

    /**
     * Live heartbeat of the channel being played (the player calls it every 30 s while playing):
     * [watchKey] is the active `profile|type|channelId` key (resolveFavorite).
     */
    suspend fun captureLiveWatchProgress(watchKey: String) = resolveFavorite(watchKey)

    /** The player left the channel [watchKey] (`profile|type|channelId`): clearActiveChannel. */
    suspend fun recordWatchEnd(watchKey: String) = clearActiveChannel(watchKey)

    /** Waits 10s, then commits only if the user is still on [expectedChannelId]. */
    suspend fun commitIfStillCurrent(
        profileId: String,
        type: PlaybackContentType,
        channelId: String,
        expectedChannelId: String,
        channelName: String,
        displayKey: String
    ) {
        // The record's timestamp is taken after this wait, when buildLiveWatchRecord runs.
        delay(10_000L)
        // The save runs inside the lock, so a second delayed commit waits until this one's local
        // and repository writes have finished.
        mutex.withLock {
            // If the user moved to another channel during the wait, nothing is written.
            if (currentChannelId != expectedChannelId) return
            val record = buildLiveWatchRecord(profileId, type, channelId, false) ?: return
            persistLiveWatch(record.profileId, record.type, record.contentId, record.lastAtMs, channelName, displayKey)
        }
    }

    /**
     * Increments the value that observers of changes watch. It is not reached when a save's local
     * write or a reload fails.
     */
    fun bumpChangeCounter() {
        changeCounter.value++
    }

    /**
     * Removes any earlier entry for the same channel and category and puts entry at the front. It
     * then drops the oldest entries until at most 50 remain. The same channel id under the other
     * category stays as a separate entry.
     */
    fun addWatchEntry(channelId: String, category: String, entry: ChannelWatchEntry) {
        synchronized(lock) {
            recentWatches.removeAll { it.channelId == channelId && it.type == category }
            recentWatches.add(0, entry)

            while (recentWatches.size > MAX_ENTRIES_PER_CATEGORY) {
                recentWatches.removeAt(recentWatches.lastIndex)
            }
        }
    }

    /**
     * MOVIE and SERIES have no key and give an empty list. SPORT and LIVE_TV both read the LIVE_TV
     * entries. A negative limit makes take throw IllegalArgumentException.
     */
    fun getRecentWatches(type: ContentType, limit: Int): List<ChannelWatchEntry> {
        val key = categoryToKey(type) ?: return emptyList()
        synchronized(lock) {
            // filter builds a new list, so the caller's result does not change when the list is
            // later modified under the lock.
            return recentWatches.filter { it.type == key }.take(limit)
        }
    }

    /** Channel name mappings from the local watch history. */
    suspend fun loadKnownChannelNames(): Map<String, String> {
        val profileId = profileManager.get().currentProfileAccountNumber ?: return emptyMap()
        return try {
            val rows = withContext(Dispatchers.IO) {
                localDataStore.getWatchedLiveFastList(profileId)
            }
            rows.mapNotNull { row ->
                val name = row.contentName?.takeIf { it.isNotBlank() && it != row.contentId }
                if (name != null) row.contentId to name else null
            }.toMap()
        } catch (e: Exception) {
            Log.w("ChannelWatchHistory", "knownChannelNames failed: ${e.message}")
            emptyMap()
        }
    }

    /**
     * Returns before the reload finishes. Collect changes to learn when the reload has completed.
     */
    fun startLoad() {
        scope.launch {
            reloadFromLocal()
        }
    }

    suspend fun reloadFromLocal() {
        val profileId = profileManager.get().currentProfileAccountNumber ?: return
        try {
            val rows = withContext(Dispatchers.IO) {
                localDataStore.getWatchedLiveFastList(profileId)
            }
            // linear and fast_sport rows both show under LIVE_TV, and fast_tv rows show under
            // STREAM_247. Rows of any other content type are skipped.
            val entries = rows.mapNotNull { row ->
                val displayKey = when (row.contentType) {
                    "linear", "fast_sport" -> "LIVE_TV"
                    "fast_tv" -> "STREAM_247"
                    else -> null
                } ?: return@mapNotNull null
                ChannelWatchEntry(
                    channelId = row.contentId,
                    name = row.contentName?.takeIf { it.isNotBlank() }
                        ?: channelNameRegistry.resolveName(row.contentId, row.contentId),
                    type = displayKey,
                    watchedAt = row.lastAt
                )
            }
            // The whole list is replaced in store order. The 50-entry trim is not applied here,
            // because only addWatchEntry applies it.
            synchronized(lock) {
                recentWatches.clear()
                recentWatches.addAll(entries)
            }
            bumpChangeCounter()
        } catch (e: Exception) {
            Log.w("ChannelWatchHistory", "reloadFromLocal failed: ${e.message}")
        }
    }

    internal suspend fun persistLiveWatch(
        profileId: String,
        type: PlaybackContentType,
        contentId: String,
        lastAtMs: Long,
        channelName: String,
        displayKey: String
    ) {
        // The local write comes first. If it throws, the name, list, counter and repository steps
        // below are all skipped, and the exception reaches the caller.
        withContext(Dispatchers.IO) {
            localDataStore.writeProgress(
                profileId = profileId,
                contentType = type,
                contentId = contentId,
                contentName = channelName,
                posMs = null,
                durMs = null,
                watched = false,
                nowMs = lastAtMs,
            )
        }
        channelNameRegistry.saveName(contentId, channelName)
        // Moves this channel to the front of the in-memory list, so readers see it without waiting
        // for a reload.
        addWatchEntry(
            channelId = contentId,
            category = displayKey,
            entry = ChannelWatchEntry(
                channelId = contentId,
                name = channelName,
                type = displayKey,
                watchedAt = lastAtMs
            )
        )
        bumpChangeCounter()
        Log.i("ChannelWatchHistory", "Persisted live watch $contentId at $lastAtMs")

        // Runs after all local state is updated. A false result is only logged, and the local save
        // stands.
        val written = savesV2Repository.recordChannelWatch(type, contentId, channelName)
        if (!written) {
            Log.w("ChannelWatchHistory", "Tom backup failed for live watch $contentId")
        }
    }

    fun recordWatch(type: ContentType, channelId: String, channelName: String, tuneIn: Boolean = false) {
        // MOVIE and SERIES already stop here, so the return branch in the when below is not
        // reached in practice.
        val displayKey = categoryToKey(type) ?: return
        val profileId = profileManager.get().currentProfileAccountNumber ?: return
        // For example, SPORT keeps displayKey LIVE_TV but is stored as FAST_SPORT.
        val contentType = when (type) {
            ContentType.LIVE_TV -> PlaybackContentType.LINEAR
            ContentType.STREAM_247 -> PlaybackContentType.FAST_TV
            ContentType.SPORT -> PlaybackContentType.FAST_SPORT
            ContentType.MOVIE, ContentType.SERIES -> return
        }
        // If ContentIds rejects the id, the problem is logged and no coroutine is launched.
        val progressContentId = try {
            ContentIds.forProgressLive(contentType, channelId)
        } catch (_: Exception) {
            Log.w("ChannelWatchHistory", "Invalid channel id for watch history: $channelId")
            return
        }

        // Returns at once; the save runs on scope and takes its timestamp when the coroutine
        // starts. A tune-in (the player) is tracked and committed after 10 s instead (addFavorite).
        scope.launch {
            if (tuneIn) addFavorite(profileId, contentType, progressContentId, channelName, displayKey) else persistLiveWatch(profileId, contentType, progressContentId, System.currentTimeMillis(), channelName, displayKey)
        }
    }

    /**
     * SPORT (fast_sport) is shown under LIVE_TV here.
     */
    internal fun categoryToKey(type: ContentType): String? = when (type) {
        ContentType.LIVE_TV, ContentType.SPORT -> "LIVE_TV"
        ContentType.STREAM_247 -> "STREAM_247"
        ContentType.MOVIE, ContentType.SERIES -> null
    }

    /**
     * Maps a progress type key to a display category. Any unrecognised key falls back to LIVE_TV.
     */
    internal fun keyToCategory(key: String): String = when (key) {
        "linear", "fast_sport" -> "LIVE_TV"
        "fast_tv" -> "STREAM_247"
        else -> "LIVE_TV"
    }
}

/** A live or FAST watch ready to persist: the progress content id and the time it was taken. */
internal data class LiveWatchRecord(
    val profileId: String,
    val type: PlaybackContentType,
    val contentId: String,
    val lastAtMs: Long,
)

/**
 * Builds the record for a live watch of [channelId], or null when the id is not a valid live
 * short id for [type]. [confirmed] (the user stayed on the channel) does not change the record.
 */
internal fun buildLiveWatchRecord(
    profileId: String,
    type: PlaybackContentType,
    channelId: String,
    @Suppress("UNUSED_PARAMETER") confirmed: Boolean,
): LiveWatchRecord? {
    /**
     * Turns a ContentIds failure into null, so callers skip the watch instead of the exception
     * propagating.
     */
    val contentId = try {
        ContentIds.forProgressLive(type, channelId)
    } catch (e: Exception) {
        Log.w("ChannelWatchHistory", "Invalid channel id for watch history: $channelId")
        return null
    }
    /**
     * The timestamp is the time of this call. In commitIfStillCurrent, that is after the 10 s
     * delay.
     */
    return LiveWatchRecord(profileId, type, contentId, System.currentTimeMillis())
}
