/*
 * Carries the crew of one movie: its id plus cast and directors lists, each defaulting to zero or
 * empty.
 */
package com.drareza.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CdnMovieCrew(
    @Json(name = "id") val id: Int = 0,
    @Json(name = "cast") val cast: List<CdnCrewCastMember> = emptyList(),
    @Json(name = "directors") val directors: List<CdnCrewDirector> = emptyList(),
)
