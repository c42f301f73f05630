/*
 * Prepares the player with the URL only while the activity is not finishing and w is still the
 * same wrapper instance; playback starts unless the cold-start hold applies.
 */
package com.drareza.ui.screens.player

import android.util.Log
import com.drareza.player.IPlayer

internal fun PlayerActivity.prepare247Ready(w: IPlayer, url: String) {
    if (!isFinishing && wrapper === w) {
        Log.i("PlayerActivity", "PREPARE247_READY handing m3u8 to Fast247Player")
        w.prepare(url, !liveColdStartHoldPaused())
    }
}
