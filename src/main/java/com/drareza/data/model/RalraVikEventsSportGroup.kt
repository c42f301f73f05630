/*
 * Holds a sport name, its sort order, its league and event counts and its list of leagues, read
 * from keys j, k, l, h and m, each with a default.
 */
package com.drareza.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RalraVikEventsSportGroup(
    @Json(name = "j") val sport: String = "",
    @Json(name = "k") val sportOrder: Int = 0,
    @Json(name = "l") val leagueCount: Int = 0,
    @Json(name = "h") val eventCount: Int = 0,
    @Json(name = "m") val leagues: List<RalraVikEventsLeague> = emptyList()
)
