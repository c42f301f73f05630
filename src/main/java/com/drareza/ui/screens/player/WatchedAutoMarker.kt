/*
 * Records the current stream as watched, then logs its type and id.
 */
package com.drareza.ui.screens.player

import logging.LogHelper
import app.watched.MediaType

// ── Auto-mark as watched ──────────────────────────────────────────────────
internal class WatchedAutoMarker(private val activity: PlayerActivity) {
    suspend fun run() {
        // The match ignores case: "Episode" maps to EPISODE, and "vod", "movie" or any other value
        // maps to MOVIE.
        activity.watchedManager.markWatched(activity.streamId,
            when (activity.streamType.lowercase()) { "vod", "movie" -> MediaType.MOVIE; "episode" -> MediaType.EPISODE; else -> MediaType.MOVIE }
        )
        LogHelper.logConcat("\u2705 Auto-marked as watched during playback: ", activity.streamType, "/", activity.streamId,
            "PlayerActivity")
    }
}
