/*
 * Holds one region's name and its categories; the annotations set the JSON key names and ask Moshi
 * for a generated adapter, and the defaults fill in missing keys.
 */
package com.drareza.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Live247MasterRegion(
    @Json(name = "live_247_region_name") val regionName: String = "",
    @Json(name = "categories") val categories: List<Live247MasterCategory> = emptyList(),
)
