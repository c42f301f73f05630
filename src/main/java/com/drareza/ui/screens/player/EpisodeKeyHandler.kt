/*
 * Key callback for one episode rail item: a matching key is consumed and, if needed, switches the
 * activity to that episode.
 */
package com.drareza.ui.screens.player

import android.view.KeyEvent
import com.drareza.data.api.KeyEventHelper
import app.compose.util.d_2
import app.input.a_2
import app.input.b_2
import app.input.c_2
import H3.k_2

internal class EpisodeKeyHandler(
    private val ep: PlayerActivity.EpisodeRailItem,
    private val activity: PlayerActivity
) : k_2<b_2, Boolean> {
    override operator fun invoke(keyEventWrapper: b_2): Boolean {
        val event: KeyEvent = keyEventWrapper.a
        val isEnterOrOk = a_2.a(KeyEventHelper.keyOf(event, "event"), a_2.g) || a_2.a(d_2.e(event.keyCode), a_2.i)
        // Returns true even when the episode is already current, so the key counts as consumed
        // without a switch.
        return if (i4.a_2.r(c_2.L(event), 1) && isEnterOrOk) { if (!ep.isCurrent()) activity.switchToEpisode(ep); true } else false
    }
}
