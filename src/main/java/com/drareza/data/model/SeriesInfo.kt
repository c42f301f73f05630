/*
 * Holds one series as parsed from JSON, and @Json maps each property to its snake_case key. Every
 * property is nullable and defaults to null, so any key may be missing. Ratings and dates stay as
 * strings, while rating_5based is a Double and backdrop_path and seasons are lists.
 */
package com.drareza.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SeriesInfo(
    @Json(name = "series_id")
    val seriesId: String? = null,
    @Json(name = "name")
    val name: String? = null,
    @Json(name = "cover")
    val cover: String? = null,
    @Json(name = "plot")
    val plot: String? = null,
    @Json(name = "cast")
    val cast: String? = null,
    @Json(name = "director")
    val director: String? = null,
    @Json(name = "genre")
    val genre: String? = null,
    @Json(name = "release_date")
    val releaseDate: String? = null,
    @Json(name = "rating")
    val rating: String? = null,
    @Json(name = "rating_5based")
    val rating5Based: Double? = null,
    @Json(name = "backdrop_path")
    val backdropPath: List<String>? = null,
    @Json(name = "youtube_trailer")
    val youtubeTrailer: String? = null,
    @Json(name = "tmdb_id")
    val tmdbId: String? = null,
    @Json(name = "seasons")
    val seasons: List<Season>? = null,
)
