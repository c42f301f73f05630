/*
 * Bundles three required strings, app_secret, device_key and refresh_token, serialized as one JSON
 * object.
 */
package com.drareza.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TokenRefreshRequest(
    @Json(name = "app_secret") val appSecret: String,
    @Json(name = "device_key") val deviceKey: String,
    @Json(name = "refresh_token") val refreshToken: String
)
