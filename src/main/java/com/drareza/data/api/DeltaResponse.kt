/*
 * Moshi-serializable result of a delta request: a success flag, optional items, paging through
 * versions via has_more and next_since_version, plus version status flags.
 */
package com.drareza.data.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DeltaResponse(
    @Json(name = "success") val success: Boolean,
    @Json(name = "items") val items: List<DeltaItem>? = null,
    @Json(name = "next_since_version") val nextSinceVersion: Long = 0,
    @Json(name = "has_more") val hasMore: Boolean = false,
    @Json(name = "current_version") val currentVersion: Long = 0,
    @Json(name = "up_to_date") val upToDate: Boolean = false,
)
