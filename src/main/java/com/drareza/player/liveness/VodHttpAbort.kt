/*
 * Stops a VOD player with no Cronet cleanup: it pauses, stops and clears the media items, then
 * logs success or the failure.
 */
package com.drareza.player.liveness

import android.util.Log
import androidx.media3.exoplayer.ExoPlayer

/** Abort without Cronet: stop ExoPlayer and clear its media items. */
object VodHttpAbort {

    private const val TAG = "VodHttpAbort"

    fun abort(exoPlayer: ExoPlayer, reason: String, logTag: String) {
        try {
            exoPlayer.playWhenReady = false
            exoPlayer.stop()
            exoPlayer.clearMediaItems()
            // Skipped if any earlier step throws, in which case only the warning is logged.
            Log.i(TAG, "$logTag abort reason=$reason stack=default_http")
        } catch (e: Exception) {
            Log.w(TAG, "$logTag abort failed reason=$reason: ${e.message}")
        }
    }
}
