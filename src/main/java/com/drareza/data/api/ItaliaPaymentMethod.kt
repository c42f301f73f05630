/*
 * One payment option with its QR payload; amount and displayText may be absent or null, defaulting
 * to null, and the rest are required.
 */
package com.drareza.data.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ItaliaPaymentMethod(
    @Json(name = "id") val id: String,
    @Json(name = "label") val label: String,
    @Json(name = "amount") val amount: String? = null,
    @Json(name = "qr_payload") val qrPayload: String,
    @Json(name = "display_text") val displayText: String? = null,
)
