package com.drareza.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Data model for a single VOD entry: stream id, name, added date and its links.
 */
@JsonClass(generateAdapter = true)
data class B2CVodData(
    @Json(name = "stream_id") val streamId: String? = null,
    @Json(name = "name") val name: String? = null,
    @Json(name = "added") val added: String? = null,
    @Json(name = "links") val links: VodLinks? = null
)
