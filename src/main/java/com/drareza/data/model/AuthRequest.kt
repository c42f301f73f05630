/*
 * Request body that pairs a device key with device details; both JSON keys are required.
 */
package com.drareza.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AuthRequest(
    @Json(name = "device_key") val deviceKey: String,
    @Json(name = "device_info") val deviceInfo: DeviceData
)
