package app.livetv

import com.drareza.data.model.EpgListing
import com.drareza.data.model.LiveChannel

/**
 * What the live TV mini preview overlay shows (LiveTvViewModel.miniPlayState): the channel and its
 * programme now and next (null when unknown).
 */
data class MiniPlayState(
    val channel: LiveChannel,
    val now: EpgListing?,
    val next: EpgListing?
)
