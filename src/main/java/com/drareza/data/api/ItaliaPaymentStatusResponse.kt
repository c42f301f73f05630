/*
 * Holds a decoded JSON payment-status reply. Only success is required; an absent status or reason
 * becomes null and an absent paid becomes false.
 */
package com.drareza.data.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ItaliaPaymentStatusResponse(
    @Json(name = "success") val success: Boolean,
    @Json(name = "status") val status: String? = null,
    @Json(name = "paid") val paid: Boolean = false,
    @Json(name = "reason") val reason: String? = null
)
