/*
 * Shows the title's broken-stream line and exits with a report. The error code comes from
 * PlaybackException's name, or "poll_engine" otherwise. The summary falls back from summary to the
 * message to "poll", truncated to 512 characters.
 */
package com.drareza.ui.screens.player

import androidx.media3.common.PlaybackException

/** Shows the broken-VOD notice for a failed stream, then exits. */
internal fun PlayerActivity.presentVodBrokenCountdownNotice(
    err: Exception?,
    summary: String?,
) {
    val line = vodBrokenReporter.toastForTitle(streamName)
    presentVodBrokenNoticeAndExit(
        line,
        reason = "playback_failed",
        errorCode = (err as? PlaybackException)?.errorCodeName ?: "poll_engine",
        errorSummary = (summary ?: err?.message ?: "poll").take(512),
        report = true,
    )
}
