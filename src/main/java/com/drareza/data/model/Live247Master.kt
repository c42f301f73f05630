/*
 * Top-level JSON model holding the region list, empty when the key is absent.
 */
package com.drareza.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Live247Master(
    @Json(name = "regions")
    val regions: List<Live247MasterRegion> = emptyList(),
)
