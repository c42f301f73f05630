/*
 * Holds three string settings read from snake_case JSON keys; each falls back to an empty string
 * when absent.
 */
package com.drareza.config

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LiveChannelsConfig(
    @Json(name = "live_channel") val liveChannel: String = "",
    @Json(name = "osp1_hash") val osp1Hash: String = "",
    @Json(name = "osp2_hash") val osp2Hash: String = "",
)
