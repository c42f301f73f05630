/*
 * Holds one playback session: stream identity, optional series, episode and art fields, the resume
 * position, the last write time and a dirty flag.
 */
package app.playback

data class ActivePlaybackSession(
    val streamType: String,
    val streamId: String,
    val streamName: String,
    val seriesId: String?,
    val streamIcon: String?,
    val extension: String?,
    val tmdbId: String?,
    val seasonNumber: Int?,
    val episodeNumber: Int?,
    val startPositionMs: Long,
    val updatedAtMs: Long,
    val dirty: Boolean,
)
