package com.drareza.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * One season of a series: its number, display name, episode count and episodes (the fields
 * CdnSeason.toSeason fills and the series screens read). Only season_number is required.
 */
@JsonClass(generateAdapter = true)
data class Season(
    @Json(name = "season_number") val seasonNumber: Int,
    @Json(name = "name") val name: String? = null,
    @Json(name = "episode_count") val episodeCount: Int? = null,
    @Json(name = "episodes") val episodes: List<Episode>? = null,
)
