/*
 * Holds one director entry read from JSON; each property has a default, so any of the four
 * snake_case keys may be missing.
 */
package com.drareza.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CdnCrewDirector(
    @Json(name = "name")
    val name: String = "",
    @Json(name = "fetch_url")
    val fetchUrl: String? = null,
    @Json(name = "tmdb_id")
    val tmdbId: Int? = null,
    @Json(name = "img")
    val imageUrl: String? = null,
)
