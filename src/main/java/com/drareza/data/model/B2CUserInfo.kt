/*
 * Account details model mapped from snake_case JSON keys. Every property defaults to null, so any
 * missing key leaves it null. Counts and dates are kept as strings, and only auth is numeric.
 */
package com.drareza.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class B2CUserInfo(
    @Json(name = "username") val username: String? = null,
    @Json(name = "message") val message: String? = null,
    @Json(name = "auth") val auth: Int? = null,
    @Json(name = "status") val status: String? = null,
    @Json(name = "expire_at") val expireAt: String? = null,
    @Json(name = "active_connections") val activeConnections: String? = null,
    @Json(name = "created_at") val createdAt: String? = null,
    @Json(name = "max_connections") val maxConnections: String? = null,
    @Json(name = "allowed_output_formats") val allowedOutputFormats: List<String>? = null,
)
