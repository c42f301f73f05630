package com.drareza.data.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Answer of the saves `profile/sync/summary` call: how many items each saves section (a…g) holds
 * for the profile, read by the first hydration to show its progress.
 */
@JsonClass(generateAdapter = true)
data class ProfileSyncSummaryResponse(
    val success: Boolean = false,
    val error: String? = null,
    @Json(name = "total_items") val totalItems: Int = 0,
    val sections: Map<String, ProfileSyncSectionCount>? = null,
)
