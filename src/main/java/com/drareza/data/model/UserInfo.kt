/*
 * Holds account fields read from a JSON object. @Json maps each snake_case key to its property,
 * and @JsonClass(generateAdapter = true) makes Moshi use UserInfoJsonAdapter. Every property is
 * nullable and defaults to null, so any key may be missing or null.
 */
package com.drareza.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UserInfo(
    @Json(name = "server_url") val serverUrl: String? = null,
    @Json(name = "message") val message: String? = null,
    @Json(name = "auth") val auth: Int? = null,
    @Json(name = "status") val status: String? = null,
    @Json(name = "exp_date") val expDate: String? = null,
    @Json(name = "is_trial") val isTrial: String? = null,
    @Json(name = "active_cons") val activeCons: String? = null,
    @Json(name = "created_at") val createdAt: String? = null,
    @Json(name = "max_connections") val maxConnections: String? = null,
    @Json(name = "allowed_output_formats") val allowedOutputFormats: List<String>? = null,
    @Json(name = "server_info") val serverInfo: Map<String, Any?>? = null
)
