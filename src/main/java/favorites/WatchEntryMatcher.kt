package favorites

import com.drareza.data.favorites.ChannelWatchEntry

/** Matches a [ChannelWatchEntry] whose channel id and type equal the given values. */
class WatchEntryMatcher(
    val profileAccount: String,
    val channelId: String,
    val mode: Int,
) : (ChannelWatchEntry) -> Boolean {

    /**
     * The result does not depend on mode; every value runs the same comparison.
     */
    override fun invoke(entry: ChannelWatchEntry): Boolean = when (mode) {
        0 -> entry.channelId == profileAccount && entry.type == channelId
        else -> entry.channelId == profileAccount && entry.type == channelId
    }
}
