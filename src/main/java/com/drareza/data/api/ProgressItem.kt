package com.drareza.data.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * A single playback progress entry from the backend.
 */
@JsonClass(generateAdapter = true)
data class ProgressItem(
    @Json(name = "content_type")
    val contentType: String,

    @Json(name = "content_id")
    val contentId: String? = null,

    @Json(name = "series_id")
    val seriesId: String? = null,

    @Json(name = "position_ms")
    val positionMs: Long = 0,                  // Video position in milliseconds

    @Json(name = "duration_ms")
    val durationMs: Long? = null,              // Total duration in milliseconds

    @Json(name = "progress_percent")
    val progressPercent: Double? = null,       // Completion percentage

    @Json(name = "name")
    val name: String? = null,                  // Display name

    @Json(name = "image_url")
    val imageUrl: String? = null,              // Image URL

    @Json(name = "last_watched_at")
    val lastWatchedAt: Long? = null,           // Last watched timestamp

    @Json(name = "is_dismissed")
    val isDismissed: String? = null,

    @Json(name = "row_version")
    val rowVersion: Long = 0,

    @Json(name = "tmdb_id")
    val tmdbId: String? = null,                // TMDB identifier

    @Json(name = "season_number")
    val seasonNumber: Int? = null,

    @Json(name = "episode_number")
    val episodeNumber: Int? = null
)
