/*
 * Groups search hits by kind; every list is nullable and defaults to null, and the events,
 * channels_247 and team_channels lists reuse the live channel type.
 */
package com.drareza.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SearchApiResults(
    @Json(name = "movies") val movies: List<SearchApiMovie>? = null,
    @Json(name = "series") val series: List<SearchApiSeries>? = null,
    @Json(name = "live") val live: List<SearchApiLiveChannel>? = null,
    @Json(name = "events") val events: List<SearchApiLiveChannel>? = null,
    @Json(name = "channels_247") val channels247: List<SearchApiLiveChannel>? = null,
    @Json(name = "team_channels") val teamChannels: List<SearchApiLiveChannel>? = null,
    @Json(name = "people") val people: List<SearchApiPerson>? = null,
)
