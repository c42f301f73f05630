package com.drareza.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * A VOD movie as the service lists it (written from VodMovieJsonAdapter: its JSON names, types
 * and constructor order). name and stream_id are required; every other key defaults to null.
 */
@JsonClass(generateAdapter = true)
data class VodMovie(
    @Json(name = "num") val num: Int? = null,
    @Json(name = "name") val name: String,
    @Json(name = "stream_type") val streamType: String? = null,
    @Json(name = "stream_id") val streamId: String,
    @Json(name = "stream_icon") val streamIcon: String? = null,
    @Json(name = "rating") val rating: String? = null,
    @Json(name = "rating_5based") val rating5Based: Double? = null,
    @Json(name = "added") val added: String? = null,
    @Json(name = "category_id") val categoryId: String? = null,
    @Json(name = "container_extension") val containerExtension: String? = null,
    @Json(name = "custom_sid") val customSid: String? = null,
    @Json(name = "direct_source") val directSource: String? = null,
    @Json(name = "plot") val plot: String? = null,
    @Json(name = "cast") val cast: String? = null,
    @Json(name = "director") val director: String? = null,
    @Json(name = "genre") val genre: String? = null,
    @Json(name = "release_date") val releaseDate: String? = null,
    @Json(name = "duration") val duration: String? = null,
    @Json(name = "duration_secs") val durationSecs: Int? = null,
    @Json(name = "youtube_trailer") val youtubeTrailer: String? = null,
    @Json(name = "tmdb_id") val tmdbId: String? = null,
    @Json(name = "backdrop") val backdrop: String? = null,
    @Json(name = "backdrop_path") val backdropPath: List<String>? = null,
    @Json(name = "links") val links: VodLinks? = null,
    @Json(name = "categories") val categories: List<Int>? = null,
) {
    /** The wide (backdrop) image: the first backdrop path, else the backdrop, else the stream icon. */
    val landscapeImage: String? get() = backdropPath?.firstOrNull() ?: backdrop ?: streamIcon
}
