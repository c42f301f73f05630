package com.drareza.network

import android.util.Log
import com.drareza.data.repository.ActivityTracker

internal object PlaybackSessionGuard {
    private const val TAG = "PlaybackSessionGuard"

    /**
     * Clears the playback flag only when it is set and the player screen is not
     * foreground-resumed. In every other case this returns without logging.
     */
    fun clearStuckIfPlayerInactive(activityTracker: ActivityTracker) {
        if (!activityTracker.isPlaybackActive()) {
            return
        }
        if (playerForegroundResumed()) {
            return
        }
        Log.w(TAG, "Clearing stuck playback egress guard (player not foreground-resumed)")
        val detail = "wasPlaybackActive=true playerForeground=false"
        Log.w(
            "IMAGE_TRACE",
            if (!detail.isBlank()) "PLAYBACK_GUARD_CLEAR | $detail" else "PLAYBACK_GUARD_CLEAR",
        )
        activityTracker.clearPlaybackState()
    }

    /**
     * TEMP (chainA): PlayerActivity (com/drareza/ui/screens/player) is not in the build yet, so its
     * companion's isForegroundResumed() is read by name; without the class the player is not in front.
     * Put back `PlayerActivity.isForegroundResumed()` (and its import) once PlayerActivity compiles.
     */
    private fun playerForegroundResumed(): Boolean = runCatching {
        val companion = Class.forName("com.drareza.ui.screens.player.PlayerActivity").getField("Companion").get(null)
        companion.javaClass.getMethod("isForegroundResumed").invoke(companion) as Boolean
    }.getOrDefault(false)
}
