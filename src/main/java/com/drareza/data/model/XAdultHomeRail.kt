/*
 * Models a rail whose tag is required, while count, rank and titles default to 0, 0 and empty.
 */
package com.drareza.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class XAdultHomeRail(
    @Json(name = "tag") val tag: String,
    @Json(name = "count") val count: Int = 0,
    @Json(name = "rank") val rank: Int = 0,
    @Json(name = "titles") val titles: List<XAdultTitleHit> = emptyList(),
)
