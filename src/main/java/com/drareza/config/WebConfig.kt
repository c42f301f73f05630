/*
 * Holds four strings read from the JSON keys support, activation, shop and live_support, and each
 * absent key defaults to an empty string.
 */
package com.drareza.config

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class WebConfig(
    @param:Json(name = "support") val support: String = "",
    @param:Json(name = "activation") val activation: String = "",
    @param:Json(name = "shop") val shop: String = "",
    @param:Json(name = "live_support") val liveSupport: String = "",
)
