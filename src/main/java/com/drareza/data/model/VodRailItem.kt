/*
 * Holds one rail item that may arrive with either long or short JSON keys, and exposes computed
 * properties that prefer the long key and fall back to the short one.
 */
package com.drareza.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = false)
data class VodRailItem(
    @Json(name = "id") val idLegacy: String? = null,
    @Json(name = "i") val idNum: Int? = null,
    @Json(name = "title") val titleLegacy: String? = null,
    @Json(name = "n") val n: String? = null,
    @Json(name = "type") val typeLegacy: String? = null,
    @Json(name = "t") val t: String? = null,
    @Json(name = "duration") val durationLegacy: String? = null,
    @Json(name = "du") val du: String? = null,
    @Json(name = "details") val details: String? = null,
    @Json(name = "rd") val releaseDate: String? = null,
) {
    /**
     * For example, {"i": 7} gives an id of "7", and with neither key present the id is the empty
     * string.
     */
    val id: String get() = idLegacy ?: idNum?.toString().orEmpty()
    val title: String get() = titleLegacy ?: n.orEmpty()
    /**
     * With neither key present, the type is "movie".
     */
    val type: String get() = typeLegacy ?: t ?: "movie"
    val duration: String? get() = durationLegacy ?: du
}
