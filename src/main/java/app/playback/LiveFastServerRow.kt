/*
 * One live/FAST row as the server sends it, with both timestamps.
 */
package app.playback

data class LiveFastServerRow(
    val contentType: ContentType,
    val contentId: String,
    val lastAtMs: Long,
    val addedAtMs: Long,
    val displayName: String?,
)
