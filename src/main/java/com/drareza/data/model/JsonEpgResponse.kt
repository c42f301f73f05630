/*
 * JSON model of one EPG response; every field has a default, so a missing key falls back to null,
 * zero or an empty list.
 */
package com.drareza.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class JsonEpgResponse(
    @Json(name = "stream_id") val streamId: String? = null,
    @Json(name = "epg_id") val epgId: String? = null,
    @Json(name = "updated") val updated: Long = 0L,
    @Json(name = "count") val count: Int = 0,
    @Json(name = "programmes") val programmes: List<JsonEpgProgramme> = emptyList(),
)
