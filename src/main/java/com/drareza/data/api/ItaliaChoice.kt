/*
 * One purchasable choice decoded from JSON, pairing numeric duration, device count and product id
 * with their display labels; every field is required.
 */
package com.drareza.data.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ItaliaChoice(
    @Json(name = "duration_months") val durationMonths: Int,
    @Json(name = "duration_label") val durationLabel: String,
    @Json(name = "devices") val devices: Int,
    @Json(name = "devices_label") val devicesLabel: String,
    @Json(name = "product_id") val productId: Int,
    @Json(name = "total_label") val totalLabel: String,
)
