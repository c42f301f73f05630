package com.drareza.data.api

import com.drareza.data.profile.UserProfile
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Profiles list response.
 *
 * Only `success` is required; every other field may be absent and defaults
 * to null, so the different shapes of this response decode into the same DTO.
 */
@JsonClass(generateAdapter = true)
data class ProfilesListResponse(
    @Json(name = "success") val success: Boolean,
    @Json(name = "profiles") val profiles: List<UserProfile>? = null,
    @Json(name = "max_profiles") val maxProfiles: Int? = null,

    @Json(name = "device_key_id") val deviceKeyId: String? = null,
    @Json(name = "username1") val username1: String? = null,
    @Json(name = "password2") val password2: String? = null,

    @Json(name = "auth_failed") val authFailed: Boolean? = null,
    @Json(name = "reason") val reason: String? = null,
    @Json(name = "debug") val debug: Map<String, Any?>? = null,
)
