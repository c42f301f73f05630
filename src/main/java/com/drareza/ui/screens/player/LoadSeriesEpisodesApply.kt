/*
 * Loads series episodes into the episode rail by passing them straight to applyEpisodeRailItems.
 */
package com.drareza.ui.screens.player

internal fun PlayerActivity.applyLoadedSeriesEpisodes(
    items: List<PlayerActivity.EpisodeRailItem>,
) {
    applyEpisodeRailItems(items)
}
