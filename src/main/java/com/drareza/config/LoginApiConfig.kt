/*
 * Holds three string settings read from snake_case JSON keys; any key absent from the JSON becomes
 * an empty string.
 */
package com.drareza.config

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LoginApiConfig(
    @Json(name = "backend") val backend: String = "",
    @Json(name = "device_status") val deviceStatus: String = "",
    @Json(name = "message_receipt") val messageReceipt: String = ""
)
