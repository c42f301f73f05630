/*
 * Holds a decoded JSON reply with account fields, several text labels, a selected item, a list of
 * choices, a next URL and a reason. Only success must be present; absent properties fall back to
 * null, false or an empty list through Moshi's generated adapter.
 */
package com.drareza.data.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ItaliaResponse(
    @Json(name = "success") val success: Boolean,
    @Json(name = "account_number") val accountNumber: String? = null,
    @Json(name = "is_active") val isActive: Boolean = false,
    @Json(name = "time_left_label") val timeLeftLabel: String? = null,
    @Json(name = "current_expiry_label") val currentExpiryLabel: String? = null,
    @Json(name = "extension_label") val extensionLabel: String? = null,
    @Json(name = "new_expiry_label") val newExpiryLabel: String? = null,
    @Json(name = "total_label") val totalLabel: String? = null,
    @Json(name = "once_purchased_text") val oncePurchasedText: String? = null,
    @Json(name = "selected") val selected: ItaliaSelected? = null,
    @Json(name = "choices") val choices: List<ItaliaChoice> = emptyList(),
    @Json(name = "next_url") val nextUrl: String? = null,
    @Json(name = "reason") val reason: String? = null
)
