/*
 * Holds one favourite as the screens show it, built from local rows or catalogue data.
 */
package favorites

data class FavoriteItem(
    val id: String,
    val type: ContentType, // LIVE_TV, MOVIE, SERIES, SPORT, STREAM_247
    val name: String,
    val imageUrl: String?,
    val streamId: String?,
    val addedAt: Long,
    val tmdbId: String?,
    val streamUrl: String?,
    val containerExt: String?
)
