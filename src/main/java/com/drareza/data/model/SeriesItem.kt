/*
 * Holds one series entry and maps snake_case JSON keys onto Kotlin properties;
 * SeriesItemJsonAdapter reads and writes it.
 */
package com.drareza.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Only seriesId and name lack defaults, so JSON that omits either, or gives it as null, fails to
 * parse. Every other property becomes null when its key is absent.
 */
@JsonClass(generateAdapter = true)
data class SeriesItem(
    @Json(name = "series_id") val seriesId: String,
    @Json(name = "name") val name: String,
    @Json(name = "cover") val cover: String? = null,
    @Json(name = "plot") val plot: String? = null,
    @Json(name = "cast") val cast: String? = null,
    @Json(name = "director") val director: String? = null,
    @Json(name = "genre") val genre: String? = null,
    @Json(name = "release_date") val releaseDate: String? = null,
    @Json(name = "rating") val rating: String? = null,
    @Json(name = "rating_5based") val rating5Based: Double? = null,
    @Json(name = "backdrop_path") val backdropPath: List<String>? = null,
    @Json(name = "youtube_trailer") val youtubeTrailer: String? = null,
    @Json(name = "tmdb_id") val tmdbId: String? = null,
    @Json(name = "category_id") val categoryId: String? = null,
    @Json(name = "categories") val categories: List<Int>? = null,
    @Json(name = "details_url") val detailsUrl: String? = null,
)
