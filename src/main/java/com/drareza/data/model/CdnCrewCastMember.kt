/*
 * Holds one cast entry read from JSON, mapping snake_case keys onto these properties; every
 * property has a default, so any key may be absent.
 */
package com.drareza.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CdnCrewCastMember(
    @Json(name = "name")
    val name: String = "",
    @Json(name = "character")
    val character: String? = null,
    @Json(name = "fetch_url")
    val fetchUrl: String? = null,
    @Json(name = "tmdb_id")
    val tmdbId: Int? = null,
    @Json(name = "img")
    val imageUrl: String? = null,
)
