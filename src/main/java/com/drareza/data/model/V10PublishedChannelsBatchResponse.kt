/*
 * Wraps a batch of published channels; an absent key yields an empty list.
 */
package com.drareza.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class V10PublishedChannelsBatchResponse(
    @Json(name = "channels") val channels: List<V10PublishedChannelResponse> = emptyList(),
)
