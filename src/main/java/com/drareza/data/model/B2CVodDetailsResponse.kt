/*
 * Holds the parsed JSON details response, with an optional movie "info" part and an optional "vod"
 * part.
 */
package com.drareza.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class B2CVodDetailsResponse(
    @Json(name = "info") val info: MovieData? = null,
    @Json(name = "vod") val vod: B2CVodData? = null
)
