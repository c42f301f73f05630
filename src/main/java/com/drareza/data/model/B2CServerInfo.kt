/*
 * Response model holding a server time string, null when absent.
 */
package com.drareza.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class B2CServerInfo(
    @Json(name = "time_now") val timeNow: String? = null
)
