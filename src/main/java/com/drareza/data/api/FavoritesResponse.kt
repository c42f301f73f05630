/*
 * Models one page of favorites in JSON, carrying items, a next cursor and has_more flag; only
 * success is required.
 */
package com.drareza.data.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class FavoritesResponse(
    val success: Boolean,
    val items: List<FavoriteItem>? = null,
    @Json(name = "next_cursor") val nextCursor: String? = null,
    @Json(name = "has_more") val hasMore: Boolean = false,
    val total: Int? = null,
    val version: Long = 0,
)
