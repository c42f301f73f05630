/*
 * One live TV region with its id, name and categories. Each defaults to empty, so a JSON object
 * may omit any key.
 */
package com.drareza.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LiveTvMasterRegion(
    @Json(name = "live_tv_region_id") val regionId: String = "",
    @Json(name = "live_tv_region_name") val regionName: String = "",
    @Json(name = "categories") val categories: List<LiveTvMasterCategory> = emptyList(),
)
