/*
 * Shows the exit ended page unless the activity is already finishing.
 */
package com.drareza.ui.screens.player

internal fun PlayerActivity.handleEpisodeNaturalEndExit() {
    if (isFinishing) return
    showEndedPage(PlayerActivity.EndedPageKind.EXIT)
}
