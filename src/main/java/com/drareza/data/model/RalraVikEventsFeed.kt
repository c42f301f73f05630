/*
 * Holds three Long values, two Int counts, a string list and a list of sport groups under
 * single-letter JSON keys, each defaulting to zero or empty when its key is absent.
 */
package com.drareza.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RalraVikEventsFeed(
    @Json(name = "b") val generated: Long = 0,
    @Json(name = "d") val windowStartEpoch: Long = 0,
    @Json(name = "e") val windowEndEpoch: Long = 0,
    @Json(name = "f") val sportCount: Int = 0,
    @Json(name = "g") val sportFilters: List<String> = emptyList(),
    @Json(name = "h") val eventCount: Int = 0,
    @Json(name = "i") val sports: List<RalraVikEventsSportGroup> = emptyList()
)
