/*
 * Drives an endless loop against the activity's controls state, so run never returns normally.
 */
package com.drareza.ui.screens.player

import Y4.C_2
import ads.flow.m0_2

// ── Auto-show controls every 3 seconds ───────────────────────────────────
internal class ControlsAutoShow(private val activity: PlayerActivity) {
    suspend fun run() {
        while (true) { (activity._showControls as m0_2).k(null, true); C_2.h(3000L) }
    }
}
