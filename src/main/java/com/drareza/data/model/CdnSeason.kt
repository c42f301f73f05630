package com.drareza.data.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = false)
data class CdnSeason(
    /** Season number. */
    val seasonNumber: Int,
    /** Season display name (falls back to "Season {n}") if null. */
    val name: String? = null,
    /** Episodes in this season; empty by default. */
    val episodes: List<CdnEpisode> = emptyList(),
) {
    /**
     * Each episode gets the series uid and this season number. With seasonNumber 2 and no name,
     * the title is "Season 2".
     */
    fun toSeason(seriesCatalogUid: String): Season {
        val season = seasonNumber
        return Season(
            seasonNumber = season,
            name = name ?: "Season $season",
            episodeCount = episodes.size,
            episodes = episodes.map { it.toEpisode(seriesCatalogUid, season) },
        )
    }
}
