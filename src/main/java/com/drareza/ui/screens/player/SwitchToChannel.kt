/*
 * Zaps a live player to the previous or next channel in the repository's cached channel list. The
 * run method catches any failure, clears the channel-switching flag and shows a toast on the main
 * thread. The switch itself tears down the current viewing session and UI state, then resolves the
 * new channel's play URL on the IO dispatcher. Finally it prepares the same player instance, and
 * transports that is247HlsTransport accepts go through startPrepare247PollThenPrepare first.
 */
package com.drareza.ui.screens.player

import android.util.Log
import com.drareza.player.IPlayer
import com.drareza.player.PlaySessionMintStore
import com.drareza.player.config.LivePlaybackConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Live channel zap (`switchToChannel`): picks the neighbouring cached channel and
 * re-prepares the same player with its resolved URL.
 */
internal class SwitchToChannel(
    private val activity: PlayerActivity,
    private val direction: Int,
    private val player: IPlayer,
) {
    suspend fun run() {
        try {
            switch()
        } catch (e: Exception) {
            // This undoes the true value that switch sets once teardown begins, so a failed
            // resolution or prepare does not leave the flag stuck.
            activity.switchingChannel = false
            Log.e(TAG, "Channel switch failed", e)
            withContext(Dispatchers.Main) {
                activity.showChannelSwitchFailedToast()
            }
        }
    }

    private suspend fun switch() {
        val channels = withContext(Dispatchers.IO) {
            activity.contentRepository.getCachedLiveChannels()
        }
        if (channels.isEmpty()) {
            Log.w(TAG, "Channel cache empty — cannot switch")
            return
        }
        val currentIndex = channels.indexOfFirst { it.streamId == activity.streamId }
        if (currentIndex == -1) {
            Log.w(TAG, "Current channel ${activity.streamId} not in cache, jumping to first")
        }
        // The index wraps in both directions. With 5 channels, index 4 moving forward gives 0, and
        // index 0 moving back gives (0 - 1 + 5) % 5 = 4. Any positive direction moves forward,
        // while zero or negative moves back. A current channel missing from the cache starts at
        // index 0.
        val nextIndex = if (currentIndex == -1) 0
        else if (direction > 0) (currentIndex + 1) % channels.size
        else (currentIndex - 1 + channels.size) % channels.size
        val channel = channels[nextIndex]

        activity.switchingChannel = true
        activity.stopOffAirSlateDetector()
        activity.viewingEndReason = "channel_switch"
        activity.endViewingSession("channel_switch")
        activity.playbackReachedReady = false
        activity._showControls.value = false

        activity.streamId = channel.streamId
        activity.streamName = channel.name
        activity.streamIcon = channel.streamIcon
        activity.streamUrl = null
        activity.startPosition = 0L
        activity._currentPosition.value = 0L
        activity._duration.value = 0L
        activity._isPlaying.value = false
        activity._isBuffering.value = true
        activity._isRebuffering.value = false
        activity._showRebufferSpinner.value = false
        activity.rewritePlayerIntentForCurrentContent(0L)
        activity.persistActivePlaybackSession(0L)
        // The old stream is stopped, and the mint store and remint counters are cleared, before
        // the new URL is resolved, so the new channel starts without the previous session's state.
        player.stopImmediately()
        PlaySessionMintStore.clear()
        activity.liveHardRemintCount = 0
        activity.liveHardRemintInFlight = false

        // The finally block closes the tracker's recover window even when resolution throws. The
        // exception then reaches run.
        val resolution = try {
            activity.activityTracker.armLiveRecoverGet()
            withContext(Dispatchers.IO) {
                activity.contentRepository.getLivePlayResolution(
                    channel.streamId,
                    null,
                    channel.isLive,
                    source = "PlayerActivity.channelSwitch",
                )
            }
        } finally {
            activity.activityTracker.closeLiveRecoverGet()
        }
        activity.applyLivePlayResolution(resolution)
        Log.i(TAG, "Channel switch → ${channel.name} (${channel.streamId})")
        activity.reportPlayUrlUsed(surface = "channel_switch", caller = "PlayerActivity.channelSwitch")
        activity.recordLiveChannelWatch(channel.streamId, channel.name)

        if (LivePlaybackConfig.isLiveStreamType(activity.streamType)) {
            activity._prepare247Headline.value = ""
            activity._prepare247Sub.value = ""
            activity.armPreparingOverlay("channel_switch")
            player.set247CatalogueChannel(activity.is247HlsTransport(resolution.url))
            if (activity.is247HlsTransport(resolution.url)) {
                activity.startPrepare247PollThenPrepare(player, resolution.url)
            } else {
                // On this path, any pending 247 poll job is cancelled before the player is
                // prepared directly.
                activity.prepare247PollJob?.cancel()
                player.prepare(resolution.url, playWhenReady = true)
            }
        } else {
            player.prepare(resolution.url, playWhenReady = true)
        }

        // Controls are shown again only after the new stream has been handed to the player.
        activity.refreshOffAirAudioSeenAndGate("channel_switch")
        activity._showControls.value = true
        activity._inTopBar.value = false
    }

    private companion object {
        private const val TAG = "PlayerActivity"
    }
}
