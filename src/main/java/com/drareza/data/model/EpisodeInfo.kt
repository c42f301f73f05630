/*
 * Holds optional episode details; every property defaults to null, so an empty JSON object yields
 * an instance with all fields null.
 */
package com.drareza.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class EpisodeInfo(
    @Json(name = "air_date") val airDate: String? = null,
    @Json(name = "plot") val plot: String? = null,
    @Json(name = "duration") val duration: String? = null,
    @Json(name = "duration_secs") val durationSecs: Int? = null,
    @Json(name = "movie_image") val movieImage: String? = null
)
