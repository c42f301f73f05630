/*
 * Holds a decoded configuration reply: a required success flag, plus an optional version, settings
 * and feature-flag maps, server time and cache lifetime, each null when absent.
 */
package com.drareza.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AcsConfigResponse(
    @Json(name = "success") val success: Boolean,
    @Json(name = "config_version") val configVersion: String? = null,
    @Json(name = "settings") val settings: Map<String, Any>? = null,
    @Json(name = "feature_flags") val featureFlags: Map<String, Any>? = null,
    @Json(name = "server_time") val serverTime: Long? = null,
    @Json(name = "cache_ttl") val cacheTtl: Int? = null
)
