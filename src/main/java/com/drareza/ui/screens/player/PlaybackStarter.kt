package com.drareza.ui.screens.player

import android.view.SurfaceHolder

// ── Start playback unless the activity is finishing
internal class PlaybackStarter(
    private val activity: PlayerActivity, private val holder: SurfaceHolder, private val url: String
) {
    /**
     * Once the activity is finishing, the start is dropped rather than deferred.
     */
    fun run() { if (!activity.isFinishing) activity.startPlaybackWithResolvedPosition(holder, url) }
}
