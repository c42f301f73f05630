package app.livetv

import kotlinx.coroutines.delay

/**
 * Calls [onApiCall] 8 seconds after a channel is selected. Does nothing when
 * no channel is selected.
 */
internal suspend fun delayedRefresh(
    selectedChannelId: String?, onApiCall: () -> Unit) {
    if(selectedChannelId == null) return
    // If the calling coroutine is cancelled within these 8 seconds, onApiCall is never made.
    delay(8000L)
    onApiCall()
}
