/*
 * Holds an optional updated_at string and an optional item list, each null when absent from JSON.
 */
package com.drareza.data.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ChannelWatchCdnResponse(
    @Json(name = "updated_at")
    val updatedAt: String? = null,

    @Json(name = "items")
    val items: List<ChannelWatchCdnItem>? = null
)
