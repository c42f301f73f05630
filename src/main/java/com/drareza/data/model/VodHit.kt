/*
 * Holds one search hit read from JSON, mapping snake_case keys such as duration_sec and added_unix
 * to camelCase properties. Every property is nullable and defaults to null, so a key missing from
 * the payload leaves its property null instead of failing the decode.
 */
package com.drareza.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * With generateAdapter = true, Moshi looks up a class named VodHitJsonAdapter for this type
 * instead of reflecting over its properties.
 */
@JsonClass(generateAdapter = true)
data class VodHit(
    @Json(name = "id") val id: String? = null,
    @Json(name = "type") val type: String? = null,
    @Json(name = "title") val title: String? = null,
    @Json(name = "year") val year: Int? = null,
    @Json(name = "duration_sec") val durationSec: Double? = null,
    @Json(name = "rating") val rating: Double? = null,
    @Json(name = "image_url") val imageUrl: String? = null,
    @Json(name = "poster_url") val posterUrl: String? = null,
    @Json(name = "backdrop_url") val backdropUrl: String? = null,
    @Json(name = "tags") val tags: List<String>? = null,
    @Json(name = "actors") val actors: List<String>? = null,
    @Json(name = "added_unix") val addedUnix: Double? = null,
    @Json(name = "seasons") val seasons: Int? = null,
    @Json(name = "episodes") val episodes: Int? = null,
    @Json(name = "latest_episode") val latestEpisode: String? = null,
    @Json(name = "caption") val caption: String? = null,
    @Json(name = "confidence") val confidence: Double? = null,
    @Json(name = "match") val match: String? = null,
)
