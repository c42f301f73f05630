/*
 * Handles an exception raised while loading another episode's stream. It clears the
 * episode-switching flag and then sends the error to one of four outcomes: the unplayable-content
 * handler, a too-many-screens notice, a content-fault dialog, or a short toast followed by closing
 * the player.
 */
package com.drareza.ui.screens.player

import android.app.Activity
import android.util.Log
import android.widget.Toast
import com.drareza.data.model.VodUnplayableException

internal class EpisodeLoadFailure(
    private val activity: PlayerActivity,
    private val error: Exception,
    private val episode: PlayerActivity.EpisodeRailItem,
) {
    suspend operator fun invoke() {
        activity.switchingEpisode = false
        Log.e(TAG, "Failed to load next episode stream (v11)", error)
        // Only one level is unwrapped, so an unplayable exception that is the direct cause of
        // another error is still recognised.
        val vodEx = error as? VodUnplayableException
            ?: (error.cause as? VodUnplayableException)
        when {
            vodEx != null ->
                activity.handleVodUnplayable(vodEx)
            // This fallback matches on message text. It builds its own unplayable exception from
            // the episode id and the current stream name when only the marker string survives.
            error.message.orEmpty().contains("VOD_UNPLAYABLE") ->
                activity.handleVodUnplayable(
                    VodUnplayableException(
                        episode.episodeId,
                        "hidden",
                        null,
                        activity.streamName,
                    ),
                )
            error.message.orEmpty().contains("too_many_screens", ignoreCase = true) ->
                activity.showTooManyScreens()
            activity.credentialsManager.hasOspPlayTokens() ->
                activity.showContentFaultDialog(
                    error.message ?: "Could not load episode",
                )
            else -> {
                Toast.makeText(
                    activity,
                    "Could not load episode",
                    Toast.LENGTH_SHORT,
                ).show()
                activity.finishWithResult(Activity.RESULT_OK)
            }
        }
    }

    private companion object {
        private const val TAG = "PlayerActivity"
    }
}
