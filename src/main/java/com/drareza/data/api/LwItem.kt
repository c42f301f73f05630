/*
 * Holds one JSON entry with short keys. id and type are required; every other field falls back to
 * null, or to 0L for pos and dur, when its key is absent.
 */
package com.drareza.data.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LwItem(
    @Json(name = "id")      val id: String,
    @Json(name = "type")    val type: String,
    @Json(name = "tmdb")    val tmdbId: String? = null,
    @Json(name = "sid")     val seriesId: String? = null,
    @Json(name = "t")       val title: String? = null,
    @Json(name = "s")       val season: Int? = null,
    @Json(name = "e")       val episode: Int? = null,
    @Json(name = "pos")     val pos: Long = 0L,
    @Json(name = "dur")     val dur: Long = 0L,
    @Json(name = "at")      val at: String? = null
)
