package com.drareza.data.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Contains the new row_version and profile_version.
 */
@JsonClass(generateAdapter = true)
data class WatchedAddResponse(
    @Json(name = "success") val success: Boolean,
    @Json(name = "row_version") val rowVersion: Long? = null,
    @Json(name = "new_profile_version") val newProfileVersion: Long? = null
)
