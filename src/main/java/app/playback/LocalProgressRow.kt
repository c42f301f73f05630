/*
 * Progress for one content item: optional position and duration, watched flag, lastAt.
 */
package app.playback

data class LocalProgressRow(
    val contentType: String,
    val contentId: String,
    val contentName: String?,
    val posMs: Long?,
    val durMs: Long?,
    val watched: Boolean,
    val lastAt: Long,
)
