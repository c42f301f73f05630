/*
 * Moshi-mapped stream description where every field, including the links object, defaults to null
 * when absent.
 */
package com.drareza.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class StreamInfo(
    @Json(name = "stream_id") val streamId: String? = null,
    @Json(name = "name") val name: String? = null,
    @Json(name = "links") val links: StreamLinks? = null
)
