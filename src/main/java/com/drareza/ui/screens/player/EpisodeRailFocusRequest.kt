package com.drareza.ui.screens.player

import K.Z0_2
import app.focus.o_2

// ── Request focus on episode when rail shown ─────────────────────────────
internal class EpisodeRailFocusRequest(
    private val epFocusRequester: o_2,
    private val showEpisodeRail: Z0_2<Boolean>
) {
    /**
     * Flag is read once; when the rail is hidden, focus stays where it is.
     */
    suspend fun run() { if (showEpisodeRail.value) epFocusRequester.b() }
}
