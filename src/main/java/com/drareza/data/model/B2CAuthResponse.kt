/*
 * Holds the token returned by authentication, with an optional expiry string.
 */
package com.drareza.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class B2CAuthResponse(
    @Json(name = "auth_token") val authToken: String,
    @Json(name = "exp") val expiry: String? = null
)
