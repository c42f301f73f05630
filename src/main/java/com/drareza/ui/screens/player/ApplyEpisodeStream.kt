/*
 * Copies a resolved episode stream's source key, template and URL onto the player activity, logs
 * and reports that URL, and then prepares the activity's player wrapper with it.
 */
package com.drareza.ui.screens.player

import android.util.Log
import com.drareza.data.repository.ContentRepository

/** Applies a resolved episode stream and prepares the player with its URL. */
internal class ApplyEpisodeStream(
    private val activity: PlayerActivity,
    private val resolved: ContentRepository.VodPlayResolution,
) {
    operator fun invoke() {
        activity.playSourceKey = resolved.playSourceKey
        activity.playTemplateRef = resolved.playTemplate
        activity.streamUrl = resolved.url
        Log.i(
            TAG,
            "Switching episode (v11), STREAM_URL: ${resolved.url} " +
                "play_source_key=${resolved.playSourceKey}",
        )
        activity.logPlayUrlDiagnostic("switchToEpisode", resolved.url)
        activity.reportPlayUrlUsed(surface = "episode_switch", caller = "PlayerActivity.switchToEpisode")
        // If the activity has no wrapper, the activity's state is still updated but nothing is
        // prepared.
        activity.wrapper?.let { w ->
            w.prepare(resolved.url)
        }
    }

    private companion object {
        private const val TAG = "PlayerActivity"
    }
}
