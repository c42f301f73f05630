/*
 * Moshi-mapped response for a page of last-watched items: only success is required, and the rest
 * default to null when absent, or to false for hasMore.
 */
package com.drareza.data.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LastWatchedApiResponse(
    @Json(name = "success")     val success: Boolean,
    @Json(name = "updated_at")  val updatedAt: String?      = null,
    @Json(name = "items")       val items: List<LwItem>?    = null,
    @Json(name = "next_cursor") val nextCursor: String?     = null,
    @Json(name = "has_more")    val hasMore: Boolean        = false,
    @Json(name = "reason")      val reason: String?         = null,
)
