/*
 * Re-mints the live play URL after an optional delay; on success it resets the hard re-mint
 * counter and the last HTTP status. On failure it clears the recovery spinner on the main thread
 * and shows the calm retune UI if the policy rejects the current count.
 */
package com.drareza.ui.screens.player

import com.drareza.player.LiveHardRemintPolicy
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/** Re-mints the live play URL from the API after an optional delay; always clears the in-flight flag. */
internal suspend fun PlayerActivity.liveHardRemint(delayMs: Long, reason: String) {
    try {
        if (delayMs > 0) delay(delayMs)
        // Checked after the delay because the activity may have finished, or playback stopped
        // being live, while waiting.
        if (isFinishing || !playbackIsLive) return
        val fresh = remintLivePlayFromApi(reason)
        if (fresh) {
            liveHardRemintCount = 0
            lastLiveHttpStatus = null
        } else {
            withContext(Dispatchers.Main) {
                clearLiveRecoverySpinner()
                if (!LiveHardRemintPolicy.canAttempt(liveHardRemintCount)) {
                    showCalmLiveRetuneUi("hard_remint_failed")
                }
            }
        }
    } finally {
        liveHardRemintInFlight = false
    }
}
