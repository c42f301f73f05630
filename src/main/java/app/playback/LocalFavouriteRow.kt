/*
 * One favourites row as read back, with its content type as stored text.
 */
package app.playback

data class LocalFavouriteRow(
    val contentType: String,
    val contentId: String,
    val addedAt: Long,
    val displayName: String?,
)
