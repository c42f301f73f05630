/*
 * Moshi-mapped result of saving playback progress. Only success is required, conflict defaults to
 * false, and the other five fields are nullable and stay null when absent from the JSON.
 */
package com.drareza.data.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SaveProgressResponse(
    @Json(name = "success") val success: Boolean,
    @Json(name = "conflict") val conflict: Boolean = false,
    @Json(name = "reason") val reason: String? = null,
    @Json(name = "server_position_ms") val serverPositionMs: Long? = null,
    @Json(name = "server_last_watched_at") val serverLastWatchedAt: Long? = null,
    @Json(name = "row_version") val rowVersion: Long? = null,
    @Json(name = "new_profile_version") val newProfileVersion: Long? = null
)
