/*
 * Holds one title hit decoded from JSON: id and title are required, while duration, image URL,
 * tags, actors, confidence and match are optional and default to null when absent.
 */
package com.drareza.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class XAdultTitleHit(
    @Json(name = "id") val id: String,
    @Json(name = "title") val title: String,
    @Json(name = "duration_sec") val durationSec: Double? = null,
    @Json(name = "image_url") val imageUrl: String? = null,
    @Json(name = "tags") val tags: List<String>? = null,
    @Json(name = "actors") val actors: List<String>? = null,
    @Json(name = "confidence") val confidence: Double? = null,
    @Json(name = "match") val match: String? = null
)
