/*
 * Moshi-mapped page of progress items with cursor paging; only success is required, and absent
 * items, next_cursor, has_more, total or version take their defaults.
 */
package com.drareza.data.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ProgressResponse(
    @Json(name = "success") val success: Boolean,
    @Json(name = "items") val items: List<ProgressItem>? = null,
    @Json(name = "next_cursor") val nextCursor: String? = null,
    @Json(name = "has_more") val hasMore: Boolean = false,
    @Json(name = "total") val total: Int? = null,
    @Json(name = "version") val version: Long = 0
)
