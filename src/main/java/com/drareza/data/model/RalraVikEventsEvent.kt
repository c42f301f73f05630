/*
 * Decodes one event whose single-letter JSON keys map to start, stop, apiId and optional publish
 * metadata, with no generated adapter.
 */
package com.drareza.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = false)
data class RalraVikEventsEvent(
    @Json(name = "p") val start: String = "",
    @Json(name = "q") val stop: String = "",
    @Json(name = "r") val apiId: String = "",
    @Json(name = "s") val publishMeta: RalraVikEventsPublishMeta? = null,
)
