/*
 * Wraps a single SeriesInfo under the "data" key, and holds null when that key is absent.
 */
package com.drareza.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SeriesInfoResponse(
    @Json(name = "data")
    val data: SeriesInfo? = null,
)
