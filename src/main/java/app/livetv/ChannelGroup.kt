package app.livetv

import com.drareza.data.model.LiveChannel

/**
 * One group of the live TV channel list (LiveTvViewModel.buildLetterGroups): its title, its key
 * (the letter, "#", or the recently watched category id) and its channels in display order.
 */
data class ChannelGroup(
    val title: String,
    val id: String,
    val channels: List<LiveChannel>
)
