package com.drareza.data.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = false)
data class CdnSeriesDetail(
    /** "series" */
    val type: String? = "series",
    val id: Int,
    val name: String,
    val plot: String? = null,
    val cast: String? = null,
    val director: String? = null,
    val genre: String? = null,
    val rating: String? = null,
    /** Rating out of 5.0. */
    val rating5Based: Double? = null,
    val releaseDate: String? = null,
    val cover: String? = null,
    /** Backdrop path, or null when absent. */
    val backdrop: String? = null,
    val seasons: List<CdnSeason> = emptyList(),
    val crewUrl: String? = null,
    val alsoWatchedUrl: String? = null,
) {
    /** Stringified [id]. */
    val tmdbId: String
        get() = id.toString()

    fun toSeriesInfo(): SeriesInfo {
        // One backdrop becomes a one-item list, and a missing one stays null rather than an empty
        // list.
        val backdrops = backdrop?.let { listOf(it) }
        val seriesCatalogUid = tmdbId
        // tmdbId and seriesId are the same string, so id 42 gives "42" for both and for every
        // episode's series uid.
        return SeriesInfo(
            tmdbId = tmdbId,
            name = name,
            cover = cover,
            plot = plot,
            cast = cast,
            director = director,
            genre = genre,
            releaseDate = releaseDate,
            rating = rating,
            rating5Based = rating5Based,
            backdropPath = backdrops,
            seriesId = tmdbId,
            seasons = seasons.map { it.toSeason(seriesCatalogUid) },
        )
    }
}
