package app.livetv

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.drareza.data.model.LiveChannel

/**
 * Resolves the cached play-link for the currently-focused channel and publishes
 * the result. Inputs:
 *
 *   - [streamIdState] — currently-focused live stream id (null = none)
 *   - [sourceKeyState] — currently-focused source id (null = none)
 *   - [requestIdState] — request counter; a change invalidates an in-flight resolve
 *   - [channelForClickState] — the focused [LiveChannel]
 *
 * Outputs:
 *   - [resolvedUrlState] — playable URL (null = no preview)
 *   - [isLiveStreamState] — true iff the resolver reports a live stream
 *   - [rawIsLiveLogState] — the channel's raw is-live value, or "absent"
 */
internal suspend fun resolveMiniPreview(
    viewModel: LiveTvViewModel,
    streamIdState: MutableState<String?>,
    sourceKeyState: MutableState<String?>,
    requestIdState: MutableIntState,
    resolvedUrlState: MutableState<String?>,
    isLiveStreamState: MutableState<Boolean>,
    channelForClickState: MutableState<LiveChannel?>,
    rawIsLiveLogState: MutableState<String?>) {
    val streamId = streamIdState.value
    val sourceKey = sourceKeyState.value
    // These inputs and the ticket are read before the suspending resolve, so they can be compared
    // once it returns.
    val ticket = requestIdState.intValue

    // Outputs are cleared first, so no stale preview stays published while resolving or when the
    // result is discarded.
    resolvedUrlState.value = null
    isLiveStreamState.value = false
    // Both ids must be set. Otherwise resolution is null and the outputs end as null and false.
    val channel = channelForClickState.value.takeIf { streamId != null && sourceKey != null }
    rawIsLiveLogState.value = channel?.rawIsLiveLog ?: "absent"
    val resolution = channel?.let { viewModel.resolveMiniPlay(it) }

    // Bail if the inputs changed while resolving.
    if (streamIdState.value != streamId || sourceKeyState.value != sourceKey || requestIdState.intValue != ticket) return

    resolvedUrlState.value = resolution?.url
    // A null resolution yields false.
    isLiveStreamState.value = resolution?.isLive == true

    // Tracking and reporting only happen when the inputs still match and a resolution came back.
    if (channel != null && resolution != null) {
        val activityTracker = viewModel.activityTracker
        activityTracker.setLastAttemptedPlay(resolution.url, resolution.playTemplate, resolution.playSourceKey)
        activityTracker.setLiveTvPlayback(channel.name)
        viewModel.streamErrorReporter.reportPlayUrlUsed(
            site = "mini_preview",
            streamId = channel.streamId,
            streamName = channel.name,
            streamType = "live",
            url = resolution.url,
            playTemplate = resolution.playTemplate,
            sourceKey = resolution.playSourceKey,
            caller = "LiveTvViewModel.miniPlay"
        )
    }
}
