/*
 * One league's name, event count and event list, mapped from JSON keys n, h and o, each defaulting
 * when absent.
 */
package com.drareza.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RalraVikEventsLeague(
    @Json(name = "n") val league: String = "",
    @Json(name = "h") val eventCount: Int = 0,
    @Json(name = "o") val events: List<RalraVikEventsEvent> = emptyList()
)
