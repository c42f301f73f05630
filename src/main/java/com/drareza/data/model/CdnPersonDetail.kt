/*
 * Decodes a person detail from short JSON keys, with the person's movies and series held as
 * VodRailItem lists.
 */
package com.drareza.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * If the adapter applies defaults, a missing "i" or "n" gives id 0 and an empty name, and missing
 * lists stay null.
 */
@JsonClass(generateAdapter = true)
data class CdnPersonDetail(
    @Json(name = "t") val type: String? = null,
    @Json(name = "i") val id: Int = 0,
    @Json(name = "n") val name: String = "",
    @Json(name = "p") val biography: String? = null,
    @Json(name = "pp") val profileImageUrl: String? = null,
    @Json(name = "bd") val birthday: String? = null,
    @Json(name = "dd") val deathday: String? = null,
    @Json(name = "pb") val placeOfBirth: String? = null,
    @Json(name = "kfd") val knownForDepartment: String? = null,
    @Json(name = "mv") val movies: List<VodRailItem>? = null,
    @Json(name = "sr") val series: List<VodRailItem>? = null
)
