/*
 * Describes one JSON item decoded by Moshi, carrying an action, content identifiers, episode
 * numbers, display data and playback position fields mapped from snake_case names.
 */
package com.drareza.data.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Moshi generates this adapter at build time. contentType has no default, so an item without
 * content_type fails to decode. A missing row_version becomes 0, and any other missing field
 * becomes null.
 */
@JsonClass(generateAdapter = true)
data class DeltaItem(
    @Json(name = "action") val action: String? = null,
    @Json(name = "content_type") val contentType: String,
    @Json(name = "content_id") val contentId: String? = null,
    @Json(name = "tmdb_id") val tmdbId: String? = null,
    @Json(name = "season_number") val seasonNumber: Int? = null,
    @Json(name = "episode_number") val episodeNumber: Int? = null,
    @Json(name = "name") val name: String? = null,
    @Json(name = "image_url") val imageUrl: String? = null,
    @Json(name = "stream_id") val streamId: String? = null,
    @Json(name = "position_ms") val positionMs: Long? = null,
    @Json(name = "duration_ms") val durationMs: Long? = null,
    @Json(name = "progress_percent") val progressPercent: Double? = null,
    @Json(name = "last_watched_at") val lastWatchedAt: Long? = null,
    @Json(name = "is_dismissed") val isDismissed: String? = null,
    @Json(name = "row_version") val rowVersion: Long = 0,
)
