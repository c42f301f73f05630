/*
 * The last-watched time to commit for one live item of a profile.
 */
package app.playback

data class LiveLastAtCommit(
    val profileId: String,
    val contentType: ContentType,
    val contentId: String,
    val lastAtMs: Long,
)
