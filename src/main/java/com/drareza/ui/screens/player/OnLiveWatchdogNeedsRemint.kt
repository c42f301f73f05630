/*
 * Recovers a live stream flagged by the watchdog by re-preparing the same play URL instead of
 * minting a new one. The body stores the URL, records it as attempted, logs the attempt and posts
 * the reprepare to the UI thread. There the retune overlay is hidden, the recovery spinner is
 * raised and the player is stopped. Then either a 24/7 HLS poll-then-prepare starts, or any poll
 * job is cancelled before a direct prepare.
 */
package com.drareza.ui.screens.player

import android.util.Log
import java.net.URI

internal fun PlayerActivity.onLiveWatchdogNeedsRemintBody(playUrl: String, attempt: Int) {
    try {
        if (isFinishing) return
        streamUrl = playUrl
        noteAttemptedPlayUrl(playUrl)
        liveTele("watchdog_reprepare_no_remint attempt=$attempt")
        Log.i(
            "BP_WATCHDOG_RECOVER",
            "reprepare_same_mint attempt=$attempt host=${
                runCatching { URI(playUrl).host }.getOrNull()
            }",
        )
        runOnUiThread { reprepareLiveStream(playUrl) }
    } catch (e: Exception) {
        Log.e("PlayerActivity", "watchdog reprepare failed", e)
        Log.i("BP_WATCHDOG_RECOVER", "reprepare_failed attempt=$attempt err=${e.message}")
    }
}

private fun PlayerActivity.reprepareLiveStream(playUrl: String) {
    if (isFinishing) return
    _showLiveRetune.value = false
    raiseLiveRecoverySpinner()
    val player = wrapper
    if (player != null) {
        try {
            player.stopImmediately()
        } catch (e: Exception) {
            // A failed stop does not block the reprepare.
        }
    }
    // A 24/7 HLS transport still awaiting a stable cold start polls before preparing.
    if (player != null && is247HlsTransport(playUrl) && coldStartAwaitingStable) {
        startPrepare247PollThenPrepare(player, playUrl)
        return
    }
    prepare247PollJob?.cancel(null)
    wrapper?.prepare(playUrl, true)
}
