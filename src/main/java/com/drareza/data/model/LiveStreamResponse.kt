/*
 * Wraps an optional StreamInfo under the JSON key "data", which is null when the key is absent.
 */
package com.drareza.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LiveStreamResponse(
    @Json(name = "data") val data: StreamInfo? = null
)
