/*
 * Result of a profile creation call: success is required, and the four string fields default to
 * null when absent.
 */
package com.drareza.data.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ProfileCreateResponse(
    val success: Boolean,
    @Json(name = "profile_id") val profileId: String? = null,
    @Json(name = "device_key_id") val deviceKeyId: String? = null,
    val username1: String? = null,
    val password2: String? = null,
)
