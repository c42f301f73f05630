/*
 * Top-level live TV catalog: its regions, empty when the key is absent.
 */
package com.drareza.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LiveTvMaster(
    @Json(name = "regions") val regions: List<LiveTvMasterRegion> = emptyList(),
)
