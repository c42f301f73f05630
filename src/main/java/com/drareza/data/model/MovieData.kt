/*
 * Holds one movie's details as read from JSON, with most properties tied to a snake_case key
 * through @Json.
 */
package com.drareza.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MovieData(
    @Json(name = "stream_id") val streamId: String? = null,
    @Json(name = "name") val name: String? = null,
    @Json(name = "plot") val plot: String? = null,
    @Json(name = "cast") val cast: String? = null,
    @Json(name = "director") val director: String? = null,
    @Json(name = "genre") val genre: String? = null,
    @Json(name = "release_date") val releaseDate: String? = null,
    @Json(name = "duration") val duration: String? = null,
    @Json(name = "duration_secs") val durationSecs: Int? = null,
    @Json(name = "rating") val rating: String? = null,
    @Json(name = "rating_5based") val rating5Based: Double? = null,
    @Json(name = "cover") val cover: String? = null,
    @Json(name = "movie_image") val movieImage: String? = null,
    @Json(name = "backdrop") val backdrop: String? = null,
    @Json(name = "backdrop_path") val backdropPath: List<String>? = null,
    @Json(name = "youtube_trailer") val youtubeTrailer: String? = null,
    @Json(name = "tmdb_id") val tmdbId: String? = null,
    @Json(name = "age") val age: String? = null,
    @Json(name = "mpaa_rating") val mpaaRating: String? = null,
    @Json(name = "container_extension") val containerExtension: String? = null,
    val playUrl: String? = null,
    @Transient val isAdult: Boolean = false
)
