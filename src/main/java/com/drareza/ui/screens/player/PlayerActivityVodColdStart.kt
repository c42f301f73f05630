package com.drareza.ui.screens.player

import android.util.Log

/**
 * Re-prepares the player after a VOD cold-start error, unless the activity is finishing or the
 * broken-VOD notice is showing.
 */
internal fun PlayerActivity.reprepareAfterVodColdStart(url: String, errName: String) {
    if (isFinishing || vodBrokenNoticeActive) return
    // The current streamUrl wins over the url passed in.
    val u = streamUrl ?: url
    Log.i("PlayerActivity", "VOD_COLD_START re-prepare after $errName elapsed=${liveColdStartElapsedMs()}ms")
    try {
        // With no wrapper this does nothing.
        wrapper?.prepare(u, true)
    } catch (e: Exception) {
        android.util.Log.w("PlayerActivity", "VOD_COLD_START re-prepare failed", e)
    }
}
