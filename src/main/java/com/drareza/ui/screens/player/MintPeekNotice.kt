/*
 * Turns a MintPeek into the broken-VOD notice and exit, filling a blank name or toast from the
 * activity's stream name and a missing reason with stream_unplayable.
 */
package com.drareza.ui.screens.player

internal fun PlayerActivity.presentMintPeekNotice(peek: MintPeek, mintId: String) {
    val copy = peek.toast?.takeIf { it.isNotBlank() }
        ?: vodBrokenReporter.toastForTitle(peek.name.ifBlank { streamName })
    val title = peek.name.ifBlank { streamName }
    presentVodBrokenNoticeAndExit(
        copy,
        title,
        mintId,
        peek.reason ?: "stream_unplayable",
        "mint_poll",
        "countdown_poll",
        true
    )
}
