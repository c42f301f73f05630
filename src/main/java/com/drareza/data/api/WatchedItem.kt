/*
 * Holds a required content type, optional content id, tmdb id and watched_at values, and a row
 * version that defaults to 0.
 */
package com.drareza.data.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class WatchedItem(
    @Json(name = "content_type")
    val contentType: String,
    @Json(name = "content_id")
    val contentId: String? = null,
    @Json(name = "tmdb_id")
    val tmdbId: String? = null,
    @Json(name = "watched_at")
    val watchedAt: Long? = null,
    @Json(name = "row_version")
    val rowVersion: Long = 0L
)
