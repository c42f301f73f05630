/*
 * Holds a month count, a device count, a label for each and a product id; all five are required
 * and are read from snake_case JSON keys.
 */
package com.drareza.data.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ItaliaSelected(
    @Json(name = "duration_months") val durationMonths: Int,
    @Json(name = "duration_label")  val durationLabel: String,
    @Json(name = "devices")         val devices: Int,
    @Json(name = "devices_label")   val devicesLabel: String,
    @Json(name = "product_id")      val productId: Int,
)
