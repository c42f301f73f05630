/*
 * Holds a device registration reply decoded from JSON; only success is required, while the other
 * three fields fall back to null when absent.
 */
package com.drareza.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DeviceRegistrationResponse(
    @Json(name = "success") val success: Boolean,
    @Json(name = "message") val message: String? = null,
    @Json(name = "activation_code") val activationCode: String? = null,
    @Json(name = "device_id") val deviceId: String? = null
)
