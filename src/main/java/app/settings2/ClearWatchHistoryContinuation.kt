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
            // A failed clear is only logged, so the in-memory and stored history below is still
            // reset; anything thrown is caught below.
            watchProgressRepository.clearAllProgressWithServer()
                .onFailure { error ->
                    android.util.Log.w("SettingsViewModel", "Local clear failed", error)
                }
            channelWatchHistoryManager.job?.cancel()
            channelWatchHistoryManager.job = null
            synchronized(channelWatchHistoryManager.lock) {
                channelWatchHistoryManager.entries.clear()
            }
            channelWatchHistoryManager.lastEntry = null
            channelWatchHistoryManager.recentEntries.clear()
            TuneInTracker.tuneIns.clear()
            // Saved after every in-memory field is reset, so the persisted history is stored
            // empty.
            channelWatchHistoryManager.save()
            // Reset all adult content histories
            adultHistoryRegistry.clear()
        } catch (e: Exception) {
            android.util.Log.e("SettingsViewModel", "Error clearing watch history", e)
        }
    }
}
