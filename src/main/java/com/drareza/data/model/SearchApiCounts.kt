/*
 * Holds optional per-category search result counts, each null when its JSON key is absent;
 * snake_case keys such as channels_247 map to camelCase properties.
 */
package com.drareza.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SearchApiCounts(
    @Json(name = "movies") val movies: Int? = null,
    @Json(name = "series") val series: Int? = null,
    @Json(name = "live") val live: Int? = null,
    @Json(name = "events") val events: Int? = null,
    @Json(name = "channels_247") val channels247: Int? = null,
    @Json(name = "team_channels") val teamChannels: Int? = null,
    @Json(name = "people") val people: Int? = null
)
