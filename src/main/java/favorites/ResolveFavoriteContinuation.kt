/*
 * Persists a live-watch heartbeat, but only while favoriteId is still the active session key.
 */
package favorites

import app.playback.ContentType
import app.playback.TuneInTracker
import kotlinx.coroutines.sync.withLock

suspend fun ChannelWatchHistory.resolveFavorite(favoriteId: String) {
    mutex.withLock {
        if (currentChannelId != favoriteId) return@withLock
        // A key such as "a|linear|c" splits into three parts. parts[1] picks the content type and
        // parts[2] is the channel id. A key with any other shape or type is ignored.
        val parts = favoriteId.split("|")
        if (parts.size != 3) return@withLock
        val contentType = when (parts[1]) {
            "fast_sport" -> ContentType.FAST_SPORT
            "fast_tv" -> ContentType.FAST_TV
            "linear" -> ContentType.LINEAR
            else -> return@withLock
        }
        val channelId = parts[2]
        val accountNumber = profileManager.get().currentProfileAccountNumber ?: return@withLock
        val entry = TuneInTracker.heartbeatIfEligible(contentType, accountNumber, channelId)
        // Nothing is persisted when the tracker returns no heartbeat entry.
        if (entry == null) return@withLock
        // The name cached at tune-in wins, and the registry is asked only when none is cached.
        val stationName = pendingChannelNames[favoriteId] ?: channelNameRegistry.resolveName(channelId, channelId)
        persistLiveWatch(entry.profileId, entry.contentType, entry.contentId, entry.lastAtMs, stationName, keyToCategory(parts[1]))
    }
}
