/*
 * Holds two URL strings read from osp1_url and osp2_url, each defaulting to empty when absent.
 */
package com.drareza.config

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class OspBaseUrlConfig(
    @Json(name = "osp1_url") val osp1Url: String = "",
    @Json(name = "osp2_url") val osp2Url: String = ""
)
