/*
 * Maps one stream item from JSON.
 */
package com.drareza.data.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Only at may be absent or null; the three other keys are required.
 */
@JsonClass(generateAdapter = true)
data class ChannelWatchCdnItem(
    @Json(name = "stream_id") val streamId: String,
    @Json(name = "name") val name: String,
    @Json(name = "type") val type: String,
    @Json(name = "at") val at: String? = null
)
