/*
 * Holds the channel settings reply decoded from JSON; snake_case keys map to camelCase properties,
 * and each property has a default, so an absent key yields the declared false, true, null or empty
 * list.
 */
package com.drareza.data.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * The hand-written adapter in this package repeats every default below, so change both together.
 */
@JsonClass(generateAdapter = true)
data class ChannelSettingsResponse(
    val success: Boolean = false,
    val found: Boolean = false,
    val action: String? = null,

    @Json(name = "account_number") val accountNumber: String? = null,
    @Json(name = "adult_pin") val adultPin: String? = null,
    @Json(name = "adult_pin_set") val adultPinSet: Boolean = false,
    @Json(name = "show_adult_content") val showAdultContent: Boolean = true,
    @Json(name = "require_pin_for_adult") val requirePinForAdult: Boolean = true,
    @Json(name = "hide_adult_from_mytv") val hideAdultFromMytv: Boolean = true,
    @Json(name = "lock_category_settings") val lockCategorySettings: Boolean = false,
    @Json(name = "hidden_category_ids") val hiddenCategoryIds: List<String> = emptyList(),
    @Json(name = "updated_at") val updatedAt: String? = null
)
