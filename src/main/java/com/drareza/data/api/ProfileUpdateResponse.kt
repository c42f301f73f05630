package com.drareza.data.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Answer of the profiles `update` call; the same identity fields as [ProfileCreateResponse], which
 * the honeypot check reads.
 */
@JsonClass(generateAdapter = true)
data class ProfileUpdateResponse(
    val success: Boolean,
    @Json(name = "profile_id") val profileId: String? = null,
    @Json(name = "device_key_id") val deviceKeyId: String? = null,
    val username1: String? = null,
    val password2: String? = null,
)
