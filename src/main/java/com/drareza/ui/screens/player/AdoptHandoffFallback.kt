/*
 * Picks a play URL for the handoff fallback without network work, first trying a cached live
 * resolution looked up by a key chosen from the stream id's catalog kind, then the last attempted
 * play URL. When a URL is found, it applies any cached resolution, sets streamUrl only if it is
 * blank, records the attempt and starts playback on the UI thread. When no URL is found, it
 * schedules a hard remint on the main dispatcher and returns. Any exception is reported and shown
 * as live retune UI for live playback, or as a content fault dialog otherwise.
 */
package com.drareza.ui.screens.player

import android.util.Log
import android.view.SurfaceHolder
import com.drareza.data.repository.ContentRepository
import com.drareza.player.PlaySessionMintStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Handoff fallback without any network resolve: reuses the cached live resolution for this
 * stream, else the last attempted play URL. With neither, a hard remint is scheduled.
 */
internal suspend fun PlayerActivity.adoptHandoffFallback(holder: SurfaceHolder) {
    try {
        // The adult catalog check runs before the 24/7 check, so an id that matches both uses the
        // xxx key.
        val warmKey = when {
            ContentRepository.isAdultCatalogId(streamId) -> PlaySessionMintStore.xxxKey(streamId)
            ContentRepository.isV11Live247OspId(streamId) -> PlaySessionMintStore.live247Key(streamId)
            else -> PlaySessionMintStore.liveKey(streamId)
        }
        val cached = PlaySessionMintStore.getLive(warmKey)
        val url = cached?.url
            ?: activityTracker.lastAttemptedPlayUrl?.takeIf { !it.isNullOrBlank() }
        if (url == null) {
            Log.w("PlayerActivity", "handoffFallback empty cache → LiveHardRemintPolicy")
            withContext(Dispatchers.Main) {
                scheduleLiveHardRemint("handoff_fallback_empty_cache")
            }
            return
        }
        cached?.let { applyLivePlayResolution(it) }
        if (streamUrl.isNullOrBlank()) {
            streamUrl = url
        }
        noteAttemptedPlayUrl(url)
        Log.i("PlayerActivity", "handoffFallback cache/reuse (no network): $url")
        runOnUiThread {
            if (isFinishing) return@runOnUiThread
            // If the surface is missing or invalid, this function does not start playback.
            if (surfaceView != null && surfaceView!!.holder != null &&
                surfaceView!!.holder.surface != null && surfaceView!!.holder.surface.isValid
            ) {
                startPlayback(holder)
            }
        }
    } catch (e: Exception) {
        Log.e("PlayerActivity", "Handoff fallback resolve failed", e)
        streamErrorReporter.reportStreamLoadFailed(
            buildViewingContext(),
            e.message ?: "Handoff fallback resolve failed",
        )
        runOnUiThread {
            showHandoffFailure()
        }
    }
}

private fun PlayerActivity.showHandoffFailure() {
    Log.e("PlayerActivity", "Handoff fallback — could not load stream")
    if (playbackIsLive) {
        showCalmLiveRetuneUi("handoff_resolve_failed")
        return
    }
    showContentFaultDialog("Could not load stream", true)
}
