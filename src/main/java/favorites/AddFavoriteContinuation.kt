/*
 * Switches the active channel while holding the history mutex. It first commits the pending watch
 * of the previous channel, then starts a tune-in session and records the new key and station name.
 * Finally it replaces any queued save with a fresh background save.
 */
package favorites

import app.playback.ContentType
import app.playback.TuneInTracker
import com.drareza.data.favorites.ChannelWatchEntry
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withLock

suspend fun ChannelWatchHistory.addFavorite(
    profileId: String, contentType: ContentType, contentId: String,
    stationName: String, logo: String
) {
    mutex.withLock {
        currentChannelId?.let { commitPendingWatch(profileId, it, confirmed = true) }
        TuneInTracker.onTuneIn(contentType, profileId, contentId)
        val key = TuneInTracker.sessionKey(contentType, profileId, contentId)
        currentChannelId = key
        pendingChannelNames[key] = stationName
        channelNameRegistry.saveName(contentId, stationName)
        addWatchEntry(contentId, logo, ChannelWatchEntry(contentId, stationName, logo, System.currentTimeMillis()))
        bumpChangeCounter()
        // Cancelling before reassigning leaves only the newest save referenced by pendingJob.
        pendingJob?.cancel()
        pendingJob = scope.launch {
            saveFavorite(profileId, contentType, contentId, key, stationName, logo)
        }
    }
}
