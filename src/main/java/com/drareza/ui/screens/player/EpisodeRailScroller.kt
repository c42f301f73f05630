/*
 * When showEpisodeRail reads true, passes the list state and fixed index to z_2.j; otherwise does
 * nothing.
 */
package com.drareza.ui.screens.player

import K.Z0_2
import lazylist.z_2

// ── Scroll episode rail when shown ───────────────────────────────────────
internal class EpisodeRailScroller(
    private val lazyListState: z_2, private val scrollIdx: Int,
    private val showEpisodeRail: Z0_2<Boolean>
) {
    suspend fun run() { if (showEpisodeRail.value) z_2.j(lazyListState, scrollIdx) }
}
