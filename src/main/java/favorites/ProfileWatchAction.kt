/*
 * Saves contentId under type as a favourite for the current profile through the history's local
 * store, and does nothing when no profile is current.
 */
package favorites

import app.playback.ContentType as PlaybackContentType

/**
 * Item saving.
 */
class ProfileWatchAction(private val history: ChannelWatchHistory, private val type: PlaybackContentType, private val contentId: String) {
    suspend operator fun invoke() {
        val profileId = history.profileManager.get().currentProfileAccountNumber ?: return
        history.localDataStore.writeFavourite(profileId, type, contentId)
    }
}
