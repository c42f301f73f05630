/*
 * Region JSON model: a name plus its category list, both empty when absent.
 */
package com.drareza.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AdultMasterRegion(
    @Json(name = "adult_region_name") val regionName: String = "",
    @Json(name = "categories") val categories: List<AdultMasterCategory> = emptyList()
)
