/*
 * Holds one page of watched items parsed from JSON; only success must be present, and the other
 * fields fall back to null, false or 0 when absent.
 */
package com.drareza.data.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class WatchedResponse(
    @Json(name = "success")     val success: Boolean,
    @Json(name = "items")       val items: List<WatchedItem>? = null,
    @Json(name = "next_cursor") val nextCursor: String?       = null,
    @Json(name = "has_more")    val hasMore: Boolean           = false,
    @Json(name = "total")       val total: Int?               = null,
    @Json(name = "version")     val version: Long             = 0L
)
