/*
 * Holds series details: optional seasons, series info, and episodes grouped under string keys,
 * each key mapping to a list of B2CEpisode.
 */
package com.drareza.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class B2CSeriesDetailsResponse(
    @param:Json(name = "seasons")
    val seasons: List<Season>? = null,
    @param:Json(name = "info")
    val info: SeriesInfo? = null,
    @param:Json(name = "episodes")
    val episodes: Map<String, List<B2CEpisode>>? = null
)
