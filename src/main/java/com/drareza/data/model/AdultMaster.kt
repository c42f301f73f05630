/*
 * Top-level JSON model holding a type string and its regions, each empty by default.
 */
package com.drareza.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AdultMaster(
    @Json(name = "type") val type: String = "",
    @Json(name = "regions") val regions: List<AdultMasterRegion> = emptyList()
)
