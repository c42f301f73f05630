/*
 * Fetches the playlist status once per second until a status reports ready. It then switches to
 * the main thread, hands off to prepare247Ready and returns. Every fetched status updates the
 * headline and sub text and is logged. A fetch that throws or yields null simply waits and tries
 * again, and the loop ends on cancellation.
 */
package com.drareza.ui.screens.player

import android.util.Log
import com.drareza.network.CronetManager
import com.drareza.player.IPlayer
import com.drareza.player.Prepare247PlaylistPoller
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext

/** Poll the emitter playlist for warmup stats; the player holds prepare until warm-ready. */
internal suspend fun PlayerActivity.pollPrepare247(url: String, w: IPlayer) {
    val cronet = CronetManager.getInstance()
    while (kotlinx.coroutines.currentCoroutineContext().isActive) {
        // A thrown fetch is turned into null, so it is treated the same as getting no status.
        val st = try {
            Prepare247PlaylistPoller.fetchOnce(url, cronet)
        } catch (e: Exception) {
            Log.w("PlayerActivity", "Prepare247 poll failed: ${e.message}")
            null
        }
        if (st != null) {
            _prepare247Headline.value = st.headline
            _prepare247Sub.value = st.sub
            val segInfo = "segs=${st.segs}/${st.min} ready=${st.ready} age=${st.age}s"
            Log.i("PlayerActivity", "PREPARE247_POLL phase=${st.phase} $segInfo")
            liveTele("prepare_poll phase=${st.phase} segs=${st.segs}/${st.min} ready=${st.ready}")
            if (st.ready) {
                // Returning right after the handoff stops polling after the first ready status.
                withContext(Dispatchers.Main) { prepare247Ready(w, url) }
                return
            }
        }
        delay(1_000)
    }
}
