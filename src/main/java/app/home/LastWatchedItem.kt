/*
 * Holds one recently watched entry: identifiers, display text and image, playback progress and
 * position, the last-watched time, and optional epg* fields that default to null.
 */
package app.home

data class LastWatchedItem(
  val id: String,
  val contentType: String,
  val title: String,
  val subtitle: String?,
  val imageUrl: String?,
  val progress: Float,
  val tmdbId: String?,
  val seriesId: String?,
  val seasonNumber: Int?,
  val episodeNumber: Int?,
  val positionMs: Long,
  val lastWatchedAt: Long,
  val epgNow: String? = null,
  val epgNext: String? = null,
  val epgNnUrl: String? = null,
  val epgNowStartEpoch: Long? = null,
  val epgNowStopEpoch: Long? = null,
  val epgNextStartEpoch: Long? = null
)
