/*
 * Once the episode rail has loaded at an episode's natural end, applies the rail items and then
 * shows either an Up Next page for the following rail entry or the exit ended page when there is
 * none.
 */
package com.drareza.ui.screens.player

import android.util.Log

internal fun PlayerActivity.handleEpisodeNaturalEndRailLoaded(
    loaded: List<PlayerActivity.EpisodeRailItem>,
) {
    if (isFinishing) return
    applyEpisodeRailItems(loaded)
    val currentIdx = resolveCurrentEpisodeRailIndex(loaded)
    // With 5 items, index 4 is the last episode and leads to exit, and index -1 (current episode
    // not found) also leads to exit.
    if (currentIdx >= 0 && currentIdx < loaded.size - 1) {
        val nextEp = loaded[currentIdx + 1]
        Log.i(
            "PlayerActivity",
            "Episode ended after rail load, Up Next page: S${nextEp.seasonNumber}E${nextEp.episodeNumber}",
        )
        showEndedPage(PlayerActivity.EndedPageKind.UP_NEXT, nextEp)
    } else {
        val railSize = loaded.size
        Log.i(
            "PlayerActivity",
            "Last episode / no next after rail load (currentIdx=$currentIdx railSize=$railSize), Ended page → ${returnRoute ?: "home"}",
        )
        showEndedPage(PlayerActivity.EndedPageKind.EXIT)
    }
}
