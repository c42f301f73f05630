package favorites

import kotlinx.coroutines.sync.withLock

/**
 * Records the watch of [channelId] for the current profile and, if it is the active
 * channel, clears it; runs under [ChannelWatchHistory.mutex].
 */
suspend fun ChannelWatchHistory.clearActiveChannel(channelId: String) {
    mutex.withLock {
        // With no current profile nothing is recorded, the active channel stays and the job keeps
        // running.
        val profileId = profileManager.get().currentProfileAccountNumber ?: return@withLock
        commitPendingWatch(profileId, channelId, confirmed = true)
        if (currentChannelId == channelId) {
            currentChannelId = null
            pendingChannelNames.remove(channelId)
        }
        // The pending job is cancelled even when channelId was not the active one.
        pendingJob?.cancel()
        pendingJob = null
    }
}
