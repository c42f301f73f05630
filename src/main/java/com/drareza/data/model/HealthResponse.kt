package com.drareza.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Health status reported by the server.
 */
@JsonClass(generateAdapter = true)
data class HealthResponse(
    @Json(name = "status") val status: String
)
