package com.drareza.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Top-level wrapper model for the user info response, holding the user and server sections.
 *
 * All fields are nullable and default to null when missing from the JSON.
 */
@JsonClass(generateAdapter = true)
data class B2CUserInfoResponse(
    @Json(name = "user_info") val userInfo: B2CUserInfo? = null,
    @Json(name = "server_info") val serverInfo: B2CServerInfo? = null
)
