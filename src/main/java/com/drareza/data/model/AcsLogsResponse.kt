package com.drareza.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Response model
 */
@JsonClass(generateAdapter = true)
data class AcsLogsResponse(
    @Json(name = "success") val success: Boolean,
    @Json(name = "received") val received: Int? = null,
    @Json(name = "stored") val stored: Int? = null,
    @Json(name = "logcat_received") val logcatReceived: Int? = null,
    @Json(name = "logcat_stored") val logcatStored: Int? = null,
    @Json(name = "server_time") val serverTime: Long? = null,
)
