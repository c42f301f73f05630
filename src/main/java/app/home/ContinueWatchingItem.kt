/*
 * Data record for one continue-watching entry, holding resume progress and playback position plus
 * optional series, season, episode and TMDB identifiers.
 */
package app.home

data class ContinueWatchingItem(
    val id: String,
    val name: String,
    val imageUrl: String?,
    val progress: Float,
    val type: String,
    val seriesId: String? = null,
    val lastWatchedAt: Long = 0,
    val position: Long = 0,
    val tmdbId: String? = null, // TMDB id used for card images
    val seasonNumber: Int? = null,
    val episodeNumber: Int? = null
)
