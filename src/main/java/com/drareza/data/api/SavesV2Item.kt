package com.drareza.data.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * One row of a saves v10 list (saved, watched progress, live/FAST watch records, live event
 * reminders). Which fields are filled depends on the list; every field may be absent or null.
 */
@JsonClass(generateAdapter = true)
data class SavesV2Item(
    @Json(name = "id") val id: String? = null,
    @Json(name = "content_id") val contentId: String? = null,
    @Json(name = "tmdb_id") val tmdbId: Int? = null,
    @Json(name = "title") val title: String? = null,
    @Json(name = "name") val name: String? = null,
    @Json(name = "image_url") val imageUrl: String? = null,
    @Json(name = "position_ms") val positionMs: Long? = null,
    @Json(name = "duration_ms") val durationMs: Long? = null,
    @Json(name = "last_watched_at") val lastWatchedAt: String? = null,
    @Json(name = "stream_url") val streamUrl: String? = null,
    @Json(name = "container_ext") val containerExt: String? = null,
    @Json(name = "row_version") val rowVersion: Long? = null,
    @Json(name = "updated_at") val updatedAt: String? = null,
    @Json(name = "series_id") val seriesId: String? = null,
    @Json(name = "season_number") val seasonNumber: Int? = null,
    @Json(name = "episode_number") val episodeNumber: Int? = null,
    @Json(name = "linear_id") val linearId: String? = null,
    @Json(name = "fast_id") val fastId: String? = null,
    @Json(name = "event_id") val eventId: String? = null,
    @Json(name = "content_type") val contentType: String? = null,
    @Json(name = "channel_id") val channelId: String? = null,
    @Json(name = "event_title") val eventTitle: String? = null,
    @Json(name = "starts_at") val startsAt: String? = null,
    @Json(name = "ends_at") val endsAt: String? = null,
    @Json(name = "remind_at") val remindAt: String? = null,
) {
    /** The row's id as lists key it: content id, else id, else the channel ids. */
    fun stableId(): String = (contentId ?: id ?: linearId ?: fastId ?: channelId ?: eventId).orEmpty().trim()

    /** Title, else name; blank when the row has neither. */
    fun displayName(): String = (title?.takeIf { it.isNotBlank() } ?: name).orEmpty()
}
