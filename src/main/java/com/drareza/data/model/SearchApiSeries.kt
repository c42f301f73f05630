package com.drareza.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * A series hit of the search API (results.series), in the shape of the movie hits. The "series"
 * default applies only when the key is absent.
 */
@JsonClass(generateAdapter = true)
data class SearchApiSeries(
    @Json(name = "id")
    val id: Int,
    @Json(name = "title")
    val title: String,
    @Json(name = "type")
    val type: String? = "series",
    @Json(name = "confidence")
    val confidence: Double? = null,
    @Json(name = "genres")
    val genres: String? = null,
    @Json(name = "rating")
    val rating: String? = null,
    @Json(name = "release_date")
    val releaseDate: String? = null,
) {
    /**
     * The numeric id fills both seriesId and tmdbId; type and confidence are not carried over.
     */
    fun toSeriesItem(): SeriesItem = SeriesItem(
        seriesId = id.toString(),
        name = title,
        genre = genres,
        releaseDate = releaseDate,
        rating = rating,
        tmdbId = id.toString(),
    )
}
