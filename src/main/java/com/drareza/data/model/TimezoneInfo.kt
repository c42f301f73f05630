/*
 * Holds one time zone record read from or written to JSON, mapping snake_case keys onto four
 * non-null properties.
 */
package com.drareza.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TimezoneInfo(
    @Json(name = "id") val id: String,
    @Json(name = "offset_seconds") val offsetSeconds: Int,
    @Json(name = "offset_string") val offsetString: String,
    @Json(name = "is_dst") val isDst: Boolean
)
