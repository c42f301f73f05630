/*
 * Holds live playback settings: preferOsp defaults to "osp2" and allowTs to false.
 */
package com.drareza.config

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LivePlayConfig(
    @Json(name = "prefer_osp") val preferOsp: String = "osp2",
    @Json(name = "allow_ts") val allowTs: Boolean = false,
)
