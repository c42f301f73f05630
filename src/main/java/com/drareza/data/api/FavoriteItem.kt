/*
 * Models one favorite entry in JSON, with snake_case keys mapped to properties and only
 * contentType required.
 */
package com.drareza.data.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * The matching generated adapter falls back to these defaults for absent keys.
 */
@JsonClass(generateAdapter = true)
data class FavoriteItem(
    @Json(name = "content_type") val contentType: String,
    @Json(name = "content_id") val contentId: String? = null,
    @Json(name = "tmdb_id") val tmdbId: String? = null,
    val name: String? = null,
    @Json(name = "image_url") val imageUrl: String? = null,
    @Json(name = "stream_id") val streamId: String? = null,
    @Json(name = "added_at") val addedAt: Long? = null,
    @Json(name = "row_version") val rowVersion: Long = 0,
)
