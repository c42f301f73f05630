/*
 * Pairs a required success flag with an optional string-to-boolean map stored under the JSON key
 * watched_map.
 */
package com.drareza.data.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class WatchedCheckResponse(
    @Json(name = "success")
    val success: Boolean,
    @Json(name = "watched_map")
    val watchedMap: Map<String, Boolean>? = null
)
