package favorites

import com.drareza.data.favorites.ChannelWatchEntry

/** Matches a [ChannelWatchEntry] whose channel id and type equal the given values. */
class WatchEntryMatcher(
    val channelId: String,
    val type: String,
    val mode: Int,
) : (ChannelWatchEntry) -> Boolean {

    /**
     * The result does not depend on mode; every value runs the same comparison.
     */
    override fun invoke(entry: ChannelWatchEntry): Boolean = when (mode) {
        0 -> entry.channelId == channelId && entry.type == type
        else -> entry.channelId == channelId && entry.type == type
    }
}
