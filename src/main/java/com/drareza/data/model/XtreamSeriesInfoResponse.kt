package com.drareza.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Series info response from the Xtream API.
 * Contains series metadata, seasons array, and episodes grouped by season.
 */
@JsonClass(generateAdapter = true)
data class XtreamSeriesInfoResponse(
    @Json(name = "info") val info: SeriesInfo? = null,
    /** Season key (string) → list of episodes in that season. */
    @Json(name = "episodes") val episodes: Map<String, List<Episode>>? = null,
    /** Season metadata. */
    @Json(name = "seasons") val seasons: List<Season>? = null
)
