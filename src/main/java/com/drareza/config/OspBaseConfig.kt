/*
 * Holds two string settings, each defaulting to empty when its key is absent.
 */
package com.drareza.config

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class OspBaseConfig(
    @Json(name = "osp1") val osp1: String = "",
    @Json(name = "osp2") val osp2: String = ""
)
