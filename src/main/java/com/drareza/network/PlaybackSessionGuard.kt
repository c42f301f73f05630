/*
 * Clears the playback-active flag in ActivityTracker when it is set but the player screen is not
 * foreground-resumed, logging a warning and a trace line first; in every other case it leaves the
 * state untouched.
 */
package com.drareza.network

import android.util.Log
import com.drareza.data.repository.ActivityTracker
import com.drareza.ui.screens.player.PlayerActivity

internal object PlaybackSessionGuard {
    private const val TAG = "PlaybackSessionGuard"

    fun clearStuckIfPlayerInactive(activityTracker: ActivityTracker) {
        if (!activityTracker.isPlaybackActive()) {
            return
        }
        if (PlayerActivity.isForegroundResumed()) {
            return
        }
        Log.w(TAG, "Clearing stuck playback egress guard (player not foreground-resumed)")
        val detail = "wasPlaybackActive=true playerForeground=false"
        Log.w(
            "IMAGE_TRACE",
            if (!detail.isBlank()) "PLAYBACK_GUARD_CLEAR | $detail" else "PLAYBACK_GUARD_CLEAR",
        )
        // Runs only after both early returns, so a foreground-resumed player never has its
        // playback state cleared here.
        activityTracker.clearPlaybackState()
    }
}
