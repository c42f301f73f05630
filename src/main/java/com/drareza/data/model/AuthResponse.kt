package com.drareza.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * The sign-in answer (written from AuthResponseJsonAdapter): success is required, message and
 * data default to null.
 */
@JsonClass(generateAdapter = true)
data class AuthResponse(
    @Json(name = "success") val success: Boolean,
    @Json(name = "message") val message: String? = null,
    @Json(name = "data") val data: UserInfo? = null,
)
