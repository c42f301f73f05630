package app.livetv

import com.drareza.data.model.EpgListing

/**
 * Merged EPG data for a channel — combines short + full EPG listings.
 *
 * - [shortEpg]: short EPG listings
 * - [fullEpg]: full EPG listings
 * - [shortEpgLoaded]: whether the short EPG fetch has completed
 * - [fullEpgLoaded]: whether the full EPG fetch has completed
 */
data class EpgChannelData(
    val streamId: String,
    val shortEpg: List<EpgListing>?,
    val fullEpg: List<EpgListing>?,
    val shortEpgLoaded: Boolean,
    val fullEpgLoaded: Boolean,
    val lastUpdated: Long
) {
    /**
     * Returns the best available EPG listings.
     * Priority: full EPG > short EPG.
     */
    fun getEpgListings(): List<EpgListing> = fullEpg ?: shortEpg ?: emptyList()

    /**
     * Returns a specific program at a given timestamp.
     */
    fun getProgramAt(timestamp: Long): EpgListing? {
        // The full EPG is used whenever it is non-null, even if empty. The first match in list
        // order wins.
        return getEpgListings().find { epg ->
            val startTs = epg.startTimestamp ?: 0L
            // A missing stop counts as 0, so that listing never matches a non-negative timestamp.
            val stopTs = epg.stopTimestamp ?: 0L
            // The range is half-open. With start 100 and stop 200, 100 matches but 200 does not,
            // so back-to-back programs never both match.
            timestamp >= startTs && timestamp < stopTs
        }
    }
}
