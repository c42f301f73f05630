package com.drareza.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * The "movie" default applies only when the key is absent. An explicit JSON null leaves type null.
 */
@JsonClass(generateAdapter = true)
data class SearchApiMovie(
    @Json(name = "id")
    val id: Int,
    @Json(name = "title")
    val title: String,
    @Json(name = "type")
    val type: String? = "movie",
    @Json(name = "confidence")
    val confidence: Double? = null,
    @Json(name = "genres")
    val genres: String? = null,
    @Json(name = "rating")
    val rating: String? = null,
    @Json(name = "release_date")
    val releaseDate: String? = null,
    @Json(name = "duration")
    val duration: String? = null,
) {
    /**
     * The numeric id fills both streamId and tmdbId, so 550 becomes "550" in each. type and confidence
     * are not carried over.
     */
    fun toVodMovie(): VodMovie = VodMovie(
        streamId = id.toString(),
        tmdbId = id.toString(),
        name = title,
        genre = genres,
        releaseDate = releaseDate,
        duration = duration,
        rating = rating,
    )
}
