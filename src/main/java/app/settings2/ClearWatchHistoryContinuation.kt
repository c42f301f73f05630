/*
 * Extends SettingsViewModel to clear watch history in a coroutine: server-synced progress first,
 * then the channel watch state, tune-ins and adult histories. A failed progress clear is only
 * logged, so the local resets still run.
 */
package app.settings2

import androidx.lifecycle.viewModelScope
import app.playback.TuneInTracker
import kotlinx.coroutines.launch

/**
 * Clears watch history from all sources.
 */
fun SettingsViewModel.clearWatchHistory() {
    viewModelScope.launch {
        try {
            runCatching { watchProgressRepository.clearAllProgressWithServer() }
                .onFailure { error ->
                    android.util.Log.w("SettingsViewModel", "Local clear failed", error)
                }
            channelWatchHistoryManager.pendingJob?.cancel()
            channelWatchHistoryManager.pendingJob = null
            // Only recentWatches is cleared while holding the manager's lock.
            synchronized(channelWatchHistoryManager.lock) {
                channelWatchHistoryManager.recentWatches.clear()
            }
            channelWatchHistoryManager.currentChannelId = null
            channelWatchHistoryManager.pendingChannelNames.clear()
            TuneInTracker.tuneIns.clear()
            // Bumped after every reset above, so the counter changes only once the state is empty.
            channelWatchHistoryManager.bumpChangeCounter()
            // Reset all adult content histories
            adultHistoryRegistry.clear()
        } catch (e: Exception) {
            android.util.Log.e("SettingsViewModel", "Error clearing watch history", e)
        }
    }
}
