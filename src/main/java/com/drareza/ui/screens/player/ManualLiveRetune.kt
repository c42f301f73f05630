/*
 * Replaces the current player wrapper with a new one from UnifiedPlayerPool for the resolved URL.
 * The new player is attached to the existing SurfaceView holder, with this activity as its
 * listener. Any early return leaves the old player untouched, and any exception is logged and
 * shows the calm retune UI on the UI thread.
 */
package com.drareza.ui.screens.player

import android.util.Log
import com.drareza.player.UnifiedPlayerPool

/**
 * Rebuilds the player with a freshly resolved play URL (falling back to the current one),
 * reattaches the surface and prepares the new source.
 */
internal suspend fun PlayerActivity.manualLiveRetune() {
    try {
        val cur = streamUrl ?: return
        val url = resolveFreshPlayUrl() ?: cur
        if (isFinishing) return
        val view = surfaceView ?: return
        val holder = view.holder ?: return
        // The old player is stopped and detached from this activity before it goes back to the
        // pool, so its callbacks no longer reach this activity.
        wrapper?.let {
            it.stopImmediately()
            it.removeListener(this)
            UnifiedPlayerPool.releasePlayer(it)
        }
        wrapper = null
        streamUrl = url
        val player = UnifiedPlayerPool.acquirePlayer(url, streamType, extension)
        wrapper = player
        player.apply {
            configureSurfaceForEngine(getPlayerType())
            addListener(this@manualLiveRetune)
            holder.surface?.let { setVideoSurface(it) }
            // The last surface size is reapplied only when both recorded dimensions are positive.
            if (lastSurfaceWidth > 0 && lastSurfaceHeight > 0) {
                setVideoSurfaceSize(lastSurfaceWidth, lastSurfaceHeight)
            }
            set247CatalogueChannel(is247HlsTransport(url))
        }
        liveTele("manual_retune")
        // Any pending prepare-poll job is cancelled just before the new source is prepared.
        prepare247PollJob?.cancel()
        player.prepare(url, true)
    } catch (e: Exception) {
        Log.e("PlayerActivity", "manual retune failed", e)
        runOnUiThread { showCalmLiveRetuneUi("manual_retune_failed") }
    }
}
