/*
 * Carries the device, app version, account, profile account and auth token fields sent for a
 * profile call, each mapped to a snake_case JSON key. debug goes out as _debug and defaults to
 * false.
 */
package com.drareza.data.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ProfileApiRequest(
    @Json(name = "device_key")
    val deviceKey: String,

    @Json(name = "device_drm_id")
    val deviceDrmId: String,

    @Json(name = "app_version")
    val appVersion: String,

    @Json(name = "account_number")
    val accountNumber: String,

    @Json(name = "profile_account_number")
    val profileAccountNumber: String,

    @Json(name = "b2c_auth_token")
    val b2cAuthToken: String,

    @Json(name = "_debug")
    val debug: Boolean = false
)
