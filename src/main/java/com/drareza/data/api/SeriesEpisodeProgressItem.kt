/*
 * Moshi model of one episode's progress: content_id is required, and the other four fields default
 * to zero or null when their keys are missing.
 */
package com.drareza.data.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SeriesEpisodeProgressItem(
    @Json(name = "content_id") val contentId: String,
    @Json(name = "position_ms") val positionMs: Long = 0,
    @Json(name = "duration_ms") val durationMs: Long = 0,
    @Json(name = "progress_percent") val progressPercent: Double = 0.0,
    @Json(name = "last_watched_at") val lastWatchedAt: Long? = null
)
