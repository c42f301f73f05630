/*
 * Moshi model for one live TV category: its id, name and channel list, each defaulting to empty
 * when absent.
 */
package com.drareza.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LiveTvSection(
    @Json(name = "cat_id") val catId: String = "",
    @Json(name = "cat_name") val catName: String = "",
    @Json(name = "channels") val channels: List<LiveTvSectionChannel> = emptyList()
)
