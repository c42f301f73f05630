/*
 * Holds four JSON string settings under snake_case keys; each defaults to an empty string when its
 * key is missing.
 */
package com.drareza.config

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CdnConfig(
    @Json(name = "images") val images: String = "",
    @Json(name = "channel_logos") val channelLogos: String = "",
    @Json(name = "epg") val epg: String = "",
    @Json(name = "live_tv_epg") val liveTvEpg: String = "",
)
