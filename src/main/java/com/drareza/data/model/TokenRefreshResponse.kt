/*
 * Pairs a success flag with token data that may be null and defaults to null.
 */
package com.drareza.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TokenRefreshResponse(
    @Json(name = "success") val success: Boolean,
    @Json(name = "data") val data: TokenData? = null
)
