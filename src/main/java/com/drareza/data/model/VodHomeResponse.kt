/*
 * Top-level home payload mapped from JSON: an epoch string, the VodHomeRail list, a Double and a
 * tag count, all optional.
 */
package com.drareza.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class VodHomeResponse(
    @Json(name = "epoch") val epoch: String? = null,
    @Json(name = "rails") val rails: List<VodHomeRail>? = null,
    @Json(name = "generated") val generated: Double? = null,
    @Json(name = "tag_count") val tagCount: Int? = null
)
